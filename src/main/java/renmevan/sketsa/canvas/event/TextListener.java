/*
 * Three text-change callbacks, each taking a TextEvent; TextAdapter gives empty versions.
 */
package renmevan.sketsa.canvas.event;

import java.util.EventListener;

/**
 * Text Listener
 */
public interface TextListener extends EventListener {
    public void changedUpdate(TextEvent e);
    public void insertUpdate(TextEvent e);
    public void removeUpdate(TextEvent e);    
}
