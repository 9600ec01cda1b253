/*
 * Ungroups the selection on the active canvas as one undoable step. All work is queued onto the
 * event thread. An empty selection shows an error and stops. Otherwise ungroupSelection runs
 * between the undo manager's start and end, with cancel called if it throws. The canvas is
 * refreshed whether or not the ungroup succeeds.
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

/**
 * Implements UnGroup Action
 * 
 * @see renmevan.sketsa.canvas.VectorCanvas VectorCanvas
 * @see renmevan.sketsa.canvas.CanvasUtilities CanvasUtilities
 */
public class UnGroupAction extends AbstractEditorAction {
    
    public void performAction() {
        if (editorCookie == null) {
            return;
        }
        
        // The selection is read inside the queued task, so it reflects the canvas state when the
        // task runs, not when the action fires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                VectorCanvas canvas = editorCookie.getVectorCanvas();
                List<SVGElement> selectionList = canvas.getCanvasSelection().getSelectionList();
                // This checks the raw selection list, with no filtering to graphics elements.
                if (selectionList.isEmpty()) {
                    String msg = NbBundle.getMessage(UnGroupAction.class, "MSG_SelectionEmpty.Text");
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    return;
                }

                DOMUndoManager undoManager = canvas.getUndoManager();
                undoManager.start("UnGroup Selection");
                try {
                    canvas.ungroupSelection();
                } catch (Exception ex) {
                    // On failure cancel runs first; end and refresh still follow from the finally
                    // block.
                    undoManager.cancel();
                    String msg = NbBundle.getMessage(UnGroupAction.class, "MSG_CanvasException.Text");
                    // A null or blank message adds nothing. Otherwise the trimmed text goes on a
                    // new line after the localized message, so "  bad node " becomes a second line
                    // "bad node".
                    String desc = ex.getMessage() == null ? "" : ex.getMessage().trim();
                    if (desc.length() > 0) {
                        msg += System.getProperty("line.separator") + desc;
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
        return NbBundle.getMessage(UnGroupAction.class, "CTL_UnGroupAction");
    }
}
