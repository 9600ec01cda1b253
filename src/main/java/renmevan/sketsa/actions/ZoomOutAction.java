/*
 * Relative zoom action: getZoomFactor reads the canvas's current zoom factor, passes it to
 * ZoomUtilities.getNextZoomOut and returns that value unchanged. Unlike the fixed-percentage
 * actions, its result depends on canvas state, and the canvas must not be null.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.util.ZoomUtilities;

import org.openide.util.NbBundle;

/**
 * Implements Zoom Out Action.
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class ZoomOutAction extends AbstractZoomAction {
	
    public String getName() {
        return NbBundle.getMessage(ZoomOutAction.class, "CTL_ZoomOutAction");
    }
    
    @Override
    public double getZoomFactor(VectorCanvas canvas) {
        return ZoomUtilities.getNextZoomOut(canvas.getZoomFactor());
    }
}
