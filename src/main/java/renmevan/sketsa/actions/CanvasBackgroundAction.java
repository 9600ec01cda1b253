/*
 * Lets the user edit the background of the active editor's canvas through a modal
 * CanvasBackgroundPane, and applies the result only when the dialog is confirmed.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.CanvasBackgroundPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

public class CanvasBackgroundAction extends AbstractEditorAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        // With no active editor cookie there is no canvas to bind the pane to.
        if (editorCookie == null) {
            return;
        }

        VectorCanvas canvas = editorCookie.getVectorCanvas();
        CanvasBackgroundPane pane = new CanvasBackgroundPane();
        pane.setVectorCanvas(canvas);

        DialogDescriptor dialogDesc = new DialogDescriptor(pane, pane.getTitle());
        dialogDesc.setModal(true);
        Object choice = DialogDisplayer.getDefault().notify(dialogDesc);
        
        // Only OK calls updateVectorCanvas. Cancelling or closing the dialog skips it, so this
        // action does not write to the canvas.
        if (choice.equals(DialogDescriptor.OK_OPTION)) {
            pane.updateVectorCanvas();
        }
    }
    
    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(DuplicateIDFinderAction.class, "CTL_CanvasBackgroundAction");
    }
    
}
