/*
 * Zoom action fixed at 600%: getZoomFactor overrides the inherited hook, ignores the canvas passed
 * in and returns the constant 6.0. getName reads the label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;

/**
 * Implements Zoom 600% Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class Zoom600PercentAction extends AbstractZoomAction {
    	
    public String getName() {
        return NbBundle.getMessage(Zoom10PercentAction.class, "CTL_Zoom600PercentAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return 6.0;
    }
}
