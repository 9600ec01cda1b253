/*
 * Runs the canvas's moveBottomSelection on the current selection as one undoable step, queued onto
 * the event dispatch thread. An empty selection is reported and stops before the undo manager
 * starts. Any exception cancels the step and is shown with the localized failure text. The end and
 * refresh in the finally block run on every path once the step has started.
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

public class MoveBottomAction extends AbstractEditorAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        if (editorCookie == null) {
            return;
        }
        
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                final VectorCanvas canvas = editorCookie.getVectorCanvas();
                List<SVGElement> selectionList = canvas.getCanvasSelection().getSelectionList();
                
                if (selectionList.isEmpty()) {
                    String msg = NbBundle.getMessage(MoveBottomAction.class, "MSG_SelectionEmpty.Text");
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg,  NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    return;
                }
                
                DOMUndoManager undoManager = canvas.getUndoManager();
                undoManager.start("Move Bottom");
                
                try {
                    canvas.moveBottomSelection();
                
                } catch (Exception ex) {
                    undoManager.cancel();
                    String msg = NbBundle.getMessage(MoveBottomAction.class, "MSG_CanvasException.Text");
                    // A null or whitespace-only exception message adds nothing. Otherwise the
                    // trimmed text follows the localized message after the platform line
                    // separator, so a message of " x " shows as a second line reading x.
                    String desc = ex.getMessage() == null ? "" : ex.getMessage().trim();
                    if (desc.length() > 0) {
                        msg += System.getProperty("line.separator") + desc;
                    }
                    
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg,  NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    return;
                
                } finally {
                    // Reached after both success and the catch's return, so the undo step opened
                    // above is always closed and the canvas repainted.
                    undoManager.end();
                    canvas.refresh();
                }
            }
        });
        
    }
    
    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(MoveBottomAction.class, "CTL_MoveBottomAction");
    }
}
