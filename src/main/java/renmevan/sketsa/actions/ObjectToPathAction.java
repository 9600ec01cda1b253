package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Converts each selected shape into a path of the same outline.
 */
public class ObjectToPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.objectToPath on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from objectToPath is shown in its error dialog.
        modifier.objectToPath(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_ObjectToPathAction.
        return NbBundle.getMessage(ObjectToPathAction.class, "CTL_ObjectToPathAction");
    }
}
