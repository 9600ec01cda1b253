package renmevan.sketsa.actions;

import java.awt.EventQueue;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

import renmevan.sketsa.Application;
import renmevan.sketsa.canvas.VectorCanvas;

/**
 * Base of the zoom actions: sets the zoom factor that a subclass gives
 * on the canvas of the current editor. Zooming is not a document edit,
 * so it makes no undo step.
 */
public abstract class AbstractZoomAction extends AbstractEditorAction {
    
    /**
     * Returns the zoom factor to set, 1.0 being 100%.
     * @param canvas the canvas to zoom
     * @return the new zoom factor
     */
    public abstract double getZoomFactor(VectorCanvas canvas);
    
    /**
     * Sets the zoom factor on the canvas of the current editor.
     */
    @Override
    public void performAction() {
        if (editorCookie == null) {
            return;
        }
        
        // Runs later on the event thread, where the canvas is laid out and painted.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                VectorCanvas canvas = editorCookie.getVectorCanvas();
                // setZoomFactor allocates an offscreen image of the zoomed size, so a large factor
                // can run out of memory. layoutView allocates before it changes any field, so
                // after the message the canvas keeps its old zoom.
                try {
                    canvas.setZoomFactor(getZoomFactor(canvas));
                } catch (OutOfMemoryError ex) {
                    String msg = Application.getMessage("MSG_OutOfMemoryError.Text");
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                }
            }
        });
    }
}
