/*
 * Zoom action fixed at 150%: getZoomFactor overrides the inherited hook, ignores the canvas passed
 * in and returns the constant 1.5. getName reads the label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;

/**
 * Implements Zoom 150% Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class Zoom150PercentAction extends AbstractZoomAction {
    	
    public String getName() {
        return NbBundle.getMessage(Zoom150PercentAction.class, "CTL_Zoom150PercentAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return 1.5;
    }
}
