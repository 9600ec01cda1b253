package renmevan.sketsa.actions;

import java.awt.EventQueue;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PathModifier;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Base of the path operations: each subclass runs one PathModifier operation on the selection of
 * the current canvas. PathModifier records its own undoable edit and refreshes the canvas.
 */
public abstract class AbstractPathAction extends AbstractEditorAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        if (editorCookie == null) {
            return;
        }

        // The work runs later on the event thread. The editor cookie is checked here but read
        // again when the task runs.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                VectorCanvas canvas = editorCookie.getVectorCanvas();
                // PathModifier works on graphics elements only, so a selection without any is an
                // error, as in the flip actions.
                if (CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList()).isEmpty()) {
                    String msg = NbBundle.getMessage(AbstractPathAction.class, "MSG_SelectionEmpty.Text");
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));
                    return;
                }
                try {
                    modify(new PathModifier(), canvas);
                } catch (Exception ex) {
                    // Any exception from the operation becomes one error dialog. The canvas is
                    // then refreshed from its current rendering tree, whatever state the operation
                    // left it in.
                    String msg = NbBundle.getMessage(AbstractPathAction.class, "MSG_CanvasException.Text");
                    // A null or blank exception message adds nothing. Otherwise it goes on its own
                    // line below the generic text.
                    String desc = ex.getMessage() == null ? "" : ex.getMessage().trim();
                    if (desc.length() > 0) {
                        msg += System.getProperty("line.separator") + desc;
                    }
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));
                    canvas.refresh();
                }
            }
        });
    }

    /**
     * Runs the operation of this action
     * @param modifier the PathModifier
     * @param canvas the canvas whose selection is modified
     */
    protected abstract void modify(PathModifier modifier, VectorCanvas canvas);
}
