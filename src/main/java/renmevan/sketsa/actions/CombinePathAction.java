package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Combines the selected shapes into one path of several subpaths.
 */
public class CombinePathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.combine on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from combine is shown in its error dialog.
        modifier.combine(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_CombinePathAction.
        return NbBundle.getMessage(CombinePathAction.class, "CTL_CombinePathAction");
    }
}
