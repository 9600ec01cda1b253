/*
 * Opens the image-insertion dialog for the active editor's canvas, with the main window as its
 * parent. This action only opens the dialog and adds no undo handling of its own.
 */
package renmevan.sketsa.actions;

import java.awt.Component;
import java.awt.EventQueue;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.InsertImagePane;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

public class InsertImageAction extends AbstractEditorAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        // Without an active editor cookie there is no canvas to insert into.
        if (editorCookie == null) {
            return;
        }
        
        // The dialog opens later on the event dispatch thread, so performAction returns at once.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                VectorCanvas canvas = editorCookie.getVectorCanvas();
                Component mainWin = WindowManager.getDefault().getMainWindow();
                
                InsertImagePane.showDialog(mainWin, canvas, null);
            }
        });
        
    }
    
    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(InsertImageAction.class, "CTL_InsertImageAction");
    }
}
