package renmevan.sketsa.canvas.event;

import java.util.EventListener;

/**
 * Vector Canvas Selection Listener
 *
 */
public interface CanvasSelectionListener extends EventListener {
    /**
     * Implementers must supply both callbacks, or extend CanvasSelectionAdapter instead.
     */
    public void valueChanged(CanvasSelectionEvent evt); // content changed
    public void borderChanged(CanvasSelectionEvent evt); // border changed 
}
