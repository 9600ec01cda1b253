/*
 * Zoom action fixed at 200%: getZoomFactor overrides the inherited hook, ignores the canvas passed
 * in and returns the constant 2.0. getName reads the label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;

/**
 * Implements Zoom 200% Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class Zoom200PercentAction extends AbstractZoomAction {
    	
    public String getName() {
        return NbBundle.getMessage(Zoom10PercentAction.class, "CTL_Zoom200PercentAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return 2.0;
    }
}
