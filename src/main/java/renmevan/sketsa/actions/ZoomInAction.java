/*
 * Relative zoom action: getZoomFactor reads the canvas's current zoom factor, passes it to
 * ZoomUtilities.getNextZoomIn and returns that value unchanged. Unlike the fixed-percentage
 * actions, its result depends on canvas state, and the canvas must not be null.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.util.ZoomUtilities;

import org.openide.util.NbBundle;

/**
 * Implements Zoom In Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class ZoomInAction extends AbstractZoomAction {
    
    public String getName() {
        return NbBundle.getMessage(ZoomInAction.class, "CTL_ZoomInAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return ZoomUtilities.getNextZoomIn(canvas.getZoomFactor());
    }
}
