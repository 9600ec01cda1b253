package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Cuts the other selected shapes out of the last selected one.
 */
public class SubtractPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.subtract on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from subtract is shown in its error dialog.
        modifier.subtract(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_SubtractPathAction.
        return NbBundle.getMessage(SubtractPathAction.class, "CTL_SubtractPathAction");
    }
}
