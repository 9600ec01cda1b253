/*
 * Shows a modal transform dialog for the graphics elements selected on the active canvas, and
 * applies the entered transform only when the user confirms. performAction passes the canvas
 * selection through CanvasUtilities.getGraphicsElement and shows an error when the result is
 * empty. Otherwise it binds a TransformPane to the canvas and shows it in a dialog. On OK it
 * queues the canvas update on the event queue.
 */
package renmevan.sketsa.actions;

import java.awt.EventQueue;
import java.util.List;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.TransformPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.w3c.dom.svg.SVGElement;

/**
 * Implements Transform Dialog Action.
 * 
 * @see renmevan.sketsa.canvas.CanvasSelection
 */
public class TransformDialogAction extends AbstractEditorAction {
    
    public void performAction() {
        if (editorCookie == null) {
            return;
        }
        
        final VectorCanvas canvas = editorCookie.getVectorCanvas();
        // selection must exist
        List<SVGElement> selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        // The check is on the list returned by getGraphicsElement, not on the raw selection list.
        if (selectionList.isEmpty()) {
            String msg = NbBundle.getMessage(FlipHorizontalAction.class, "MSG_SelectionEmpty.Text");
            NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
            return;
        }
        
        
        final TransformPane pane = new TransformPane();
        pane.setVectorCanvas(canvas);
        
        DialogDescriptor dialogDesc = new DialogDescriptor(pane, pane.getTitle());
        dialogDesc.setModal(true);
        Object choice = DialogDisplayer.getDefault().notify(dialogDesc);
        // Any result other than OK_OPTION, such as cancel or closing the dialog, returns here
        // without queuing an update.
        if (!choice.equals(DialogDescriptor.OK_OPTION)) {
            return;
        }
        
        // apply the transform later on the event queue, then detach the pane from the canvas
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                pane.updateVectorCanvas();
                
                // This runs after updateVectorCanvas, so the update still sees the canvas.
                pane.setVectorCanvas(null);
            }
        });
    }
    
    public String getName() {
        return NbBundle.getMessage(TransformDialogAction.class, "CTL_TransformDialogAction");
    }
}
