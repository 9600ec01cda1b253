package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.util.NbBundle;

/**
 * Splits one selected path into one path per subpath.
 */
public class BreakApartPathAction extends AbstractPathAction {

    /**
     * Runs PathModifier.breakApart on the canvas
     */
    @Override
    protected void modify(PathModifier modifier, VectorCanvas canvas) {
        // The base class has already checked that the selection holds a graphics element. Any
        // exception from breakApart is shown in its error dialog.
        modifier.breakApart(canvas);
    }

    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        // The name is read from the bundle of this package under the key CTL_BreakApartPathAction.
        return NbBundle.getMessage(BreakApartPathAction.class, "CTL_BreakApartPathAction");
    }
}
