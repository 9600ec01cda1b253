/*
 * Zoom action fixed at 100%: getZoomFactor overrides the inherited hook, ignores the canvas passed
 * in and returns the constant 1.0. getName reads the label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;

/**
 * Implements Zoom 100% Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class Zoom100PercentAction extends AbstractZoomAction {
    	
    public String getName() {
        return NbBundle.getMessage(Zoom100PercentAction.class, "CTL_Zoom100PercentAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return 1.0;
    }
}
