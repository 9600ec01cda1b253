package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Replaces the selected shapes with one path covering the areas where an odd number of them overlap.
 */
public class ExclusiveOrPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.exclusiveOr on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from exclusiveOr is shown in the error dialog of the base class.
        modifier.exclusiveOr(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key
        // CTL_ExclusiveOrPathAction.
        return NbBundle.getMessage(ExclusiveOrPathAction.class, "CTL_ExclusiveOrPathAction");
    }
}
