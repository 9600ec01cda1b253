package renmevan.sketsa.canvas.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyListener;

import javax.swing.event.MouseInputListener;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.event.MessageListener;

/** This is the interface for canvas tool
 * 
 */
public interface Tool extends KeyListener, MouseInputListener  {
    /** Paints some visual cues (if any) to show what
     * the tool's intent/action is.
     * @param g2d the Graphics2D
     */
    public void paint(Graphics2D g2d);
    
    /**
     * Tools in this package dereference this canvas in startTool and the event handlers, so it
     * must be set before those are called.
     */
    public void setVectorCanvas(VectorCanvas canvas);
        
    /** Called when this tool become active */
    public void startTool();

    /** Called when this tool is no longer active */
    public void endTool();
    
    public void addMessageListener(MessageListener l);
    public void removeMessageListener(MessageListener l);
}
