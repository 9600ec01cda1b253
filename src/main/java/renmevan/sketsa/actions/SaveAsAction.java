/*
 * Saves the active editor's document under a new name. It asks the editor's data object for its
 * SaveAsCookie and calls saveAs on the event dispatch thread. It does nothing without an editor
 * cookie, and any exception from the lookup or the save shows its message in an error dialog.
 */
package renmevan.sketsa.actions;

import java.awt.EventQueue;

import renmevan.sketsa.cookies.SaveAsCookie;
import renmevan.sketsa.loaders.SVGDataObject;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class SaveAsAction extends AbstractEditorAction {
    
    public void performAction() {
        if (editorCookie == null) return;
        
        // invokeLater defers the work, so performAction returns before saveAs runs.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    SVGDataObject data = editorCookie.getSVGDataObject();
                    SaveAsCookie cookie = (SaveAsCookie)data.getCookie(SaveAsCookie.class);
                    cookie.saveAs();
                } catch (Exception ex) {
                    // Only the exception's message is shown, with no other text.
                    NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                }
            }
        });

    }
    
    
    public String getName() {
        return NbBundle.getMessage(SaveAsAction.class, "CTL_SaveAsAction");
    }
}
