package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Replaces the selected shapes with one path covering their common area.
 */
public class IntersectPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.intersect on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from intersect is shown in its error dialog.
        modifier.intersect(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_IntersectPathAction.
        return NbBundle.getMessage(IntersectPathAction.class, "CTL_IntersectPathAction");
    }
}
