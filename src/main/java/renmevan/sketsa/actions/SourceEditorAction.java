/*
 * Opens a source editor window for the active SVG document. performAction takes the canvas from
 * the inherited editor cookie, then defers the window work to the event queue, where it builds the
 * window over the main window, titles it and binds it to the canvas before showing it.
 */
package renmevan.sketsa.actions;

import java.awt.EventQueue;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.xmleditor.SourceEditorWindow;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * Implements Source Editor Action
 */
public class SourceEditorAction extends AbstractEditorAction {
  
    /**
     * Returns at once when no editor cookie is set; the window is created inside invokeLater so it
     * is built and shown on the AWT event thread.
     */
    public void performAction() {
        if (editorCookie == null) {
            return;
        }

        final VectorCanvas canvas = editorCookie.getVectorCanvas();
        Runnable runnable = new Runnable() {
            public void run() {
                String title = editorCookie.getSVGDataObject().getPrimaryFile().getNameExt();
                SourceEditorWindow window = new SourceEditorWindow(WindowManager.getDefault().getMainWindow(), true);
                window.setTitle(title + " - " + NbBundle.getMessage(SourceEditorAction.class, "CTL_SourceEditorAction"));
                window.setVectorCanvas(canvas);
                
                window.setVisible(true);
            }
        };
        EventQueue.invokeLater(runnable);
    }
    
    public String getName() {
        return NbBundle.getMessage(SourceEditorAction.class, "CTL_SourceEditorAction");
    }
}
