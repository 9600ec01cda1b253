/*
 * Shows a modal dialog hosting DuplicateIdFinderPane, bound to the active editor's canvas.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.tool.DuplicateIdFinderPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

public class DuplicateIDFinderAction extends AbstractEditorAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        // With no active editor cookie there is no canvas to search.
        if (editorCookie == null) {
            return;
        }
        
        DuplicateIdFinderPane pane = new DuplicateIdFinderPane();
        pane.setVectorCanvas(editorCookie.getVectorCanvas());
        
        DialogDescriptor dialogDesc = new DialogDescriptor(pane, pane.getTitle());
        dialogDesc.setModal(true);
        // The dialog's return value is ignored and there is no OK handling, so any work the pane
        // does happens while it is open.
        DialogDisplayer.getDefault().notify(dialogDesc);
    }
    
    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(DuplicateIDFinderAction.class, "CTL_DuplicateIDFinderAction");
    }
    
}
