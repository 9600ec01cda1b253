/*
 * Zoom action fixed at 10%: getZoomFactor overrides the inherited hook, ignores the canvas passed
 * in and returns the constant 0.10. getName reads the label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;

/**
 * Implements Zoom 10% Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class Zoom10PercentAction extends AbstractZoomAction {
    	
    public String getName() {
        return NbBundle.getMessage(Zoom10PercentAction.class, "CTL_Zoom10PercentAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return 0.10;
    }
}
