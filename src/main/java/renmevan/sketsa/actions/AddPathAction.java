package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Replaces the selected shapes with one path covering their union.
 */
public class AddPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.add on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from add is shown in its error dialog.
        modifier.add(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_AddPathAction.
        return NbBundle.getMessage(AddPathAction.class, "CTL_AddPathAction");
    }
}
