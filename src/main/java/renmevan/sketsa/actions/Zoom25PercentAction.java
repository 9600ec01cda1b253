/*
 * Zoom action fixed at 25%: getZoomFactor overrides the inherited hook, ignores the canvas passed
 * in and returns the constant 0.25. getName reads the label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.util.NbBundle;

/**
 * Implements Zoom 25% Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class Zoom25PercentAction extends AbstractZoomAction {
    	
    public String getName() {
        return NbBundle.getMessage(Zoom5PercentAction.class, "CTL_Zoom25PercentAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return 0.25;
    }
}
