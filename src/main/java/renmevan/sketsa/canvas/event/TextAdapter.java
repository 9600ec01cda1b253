/*
 * Empty TextListener implementation, so subclasses override only the callbacks they need.
 */
package renmevan.sketsa.canvas.event;

/**
 * Text Listener adapter
 */
public class TextAdapter implements TextListener {

    public void changedUpdate(TextEvent e) {
    }

    public void insertUpdate(TextEvent e) {
    }

    public void removeUpdate(TextEvent e) {
    }
}
