package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Converts each selected shape into a path outlining its painted fill and stroke.
 */
public class StrokeToPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.strokeToPath on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from strokeToPath is shown in the error dialog of the base class.
        modifier.strokeToPath(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_StrokeToPathAction.
        return NbBundle.getMessage(StrokeToPathAction.class, "CTL_StrokeToPathAction");
    }
}
