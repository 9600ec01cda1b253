/*
 * Moves the current canvas selection down in the document as one undoable edit, and shows an error
 * dialog when the selection is empty or the move fails. performAction returns at once without an
 * editor cookie; otherwise it queues the work on the event thread. There it reads the selection,
 * opens an undo unit, calls the canvas's move-down operation, then closes the unit and repaints.
 */
package renmevan.sketsa.actions;

import java.awt.EventQueue;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.w3c.dom.svg.SVGElement;

public class MoveDownAction extends AbstractEditorAction {
    
    public void performAction() {
        if (editorCookie == null) return;
        
        // Deferred with invokeLater, so the canvas and its DOM are read and changed on the event
        // dispatch thread and performAction returns before the move runs.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                VectorCanvas canvas = editorCookie.getVectorCanvas();
                List<SVGElement> selectionList = canvas.getCanvasSelection().getSelectionList();
                // An empty selection returns before start is reached, so no undo unit is opened
                // for it.
                if (selectionList.isEmpty()) {
                    // display error message
                    String msg = NbBundle.getMessage(MoveDownAction.class, "MSG_SelectionEmpty.Text");
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    return; // do nothing (we need element to work on)
                }
                DOMUndoManager undoManager = canvas.getUndoManager();
                // Opened before the change so the DOM edits made by the move land in one undo step
                // labelled "Move Down".
                undoManager.start("Move Down");
                try {
                    canvas.moveDownSelection();
                } catch (Exception ex) {
                    // On failure the unit is cancelled first, and end in the finally block still
                    // follows, so each start here meets exactly one end.
                    undoManager.cancel();
                    String msg = NbBundle.getMessage(MoveDownAction.class, "MSG_CanvasException.Text");
                    // A null or blank message adds nothing; otherwise it is trimmed and set on its
                    // own line under the bundle text, e.g. " bad index " becomes "bad index".
                    String desc = ex.getMessage() == null ? "" : ex.getMessage().trim();
                    if (desc.length() > 0) {
                        msg = msg + System.getProperty("line.separator") + desc;
                    }
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                } finally {
                    undoManager.end();
                    canvas.refresh();
                }
            }
        });
        
    }
    
    
    public String getName() {
        return NbBundle.getMessage(MoveDownAction.class, "CTL_MoveDownAction");
    }
}
