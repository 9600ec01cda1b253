package renmevan.sketsa.canvas.event;

/**
 * Vector Canvas Selection Listener adapter
 *  
 */
public class CanvasSelectionAdapter implements CanvasSelectionListener {
    
    /** provide empty implementation */
    public void borderChanged(CanvasSelectionEvent evt) {
    }
    
    /** provide empty implementation */
    public void valueChanged(CanvasSelectionEvent evt) {
    }
}
