package renmevan.sketsa.canvas.tool;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * DropperTool is the concrete implementation of ToolInterface.
 * DropperTool can be used to sample the color in the screen.
 * 
 */
public class DropperTool extends AbstractTool  {
    public static final String COLOR_PROPERTY = "color";
    
    protected VectorCanvas canvas;
    protected GeneralPath path = new GeneralPath();
    protected Cursor cursor;
    protected Robot robot;
    protected Color color;
    protected EventListenerList listenerList;
    
    /**
     * The cursor is built with the same fallback as the other tools: if the platform does not
     * support custom cursors, the default cursor is used.
     */
    public DropperTool () {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        // Get the best cursor size for the platform
        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            if (dim.getWidth() == 0 || dim.getHeight() == 0) {
                throw new RuntimeException("doesn't support custom cursor");
            }
            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/dropper-cursor32.png"));
            cursor = toolkit.createCustomCursor(cursorImage, new Point(9,22), "DROPPER_CURSOR");
        } catch (Exception ex) {
            cursor = Cursor.getDefaultCursor();
        }
        
        listenerList = new EventListenerList();
    }
    
    /**
     * Set the VectorCanvas for this tool
     * @param canvas the VectorCanvas
     */
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Start Tool
     *
     */
    @Override
    public void startTool() {
        // If the platform refuses a Robot, this returns early. The cursor, the message and the
        // color are then left untouched, and robot is not reassigned here.
        try {
            robot = new Robot();
        } catch (AWTException ex) {
            return; // screen sampling is not supported
        }
        
        canvas.getCanvasSelection().setEnabledVisible(false,true,false);
        if (canvas.getCursor() != cursor) {
            canvas.setCursor(cursor);
        }
        // Each activation starts with no sampled color.
        color = null;
        fireMessageReceived(0, "Color Picker.");
    }
    
    /**
     * Finalize Tool
     */
    @Override
    public void endTool() {
        robot = null;
        color = null;
        super.endTool();
    }
    
    public Color getColor() {
        return color;
    }
    
    /**
     * Invoked when a mouse button has been released on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        // A null robot means startTool() could not create one, or endTool() has run, so clicks are
        // ignored.
        if (robot == null) {
            return;
        }
        
        if (canvas == null) {
            return;
        }
        
        // check only for left mouse button, skip for other button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        Color oldColor = color;
        
        Point p = evt.getPoint();
        // The Robot reads screen coordinates, so the canvas-relative point is converted in place
        // first.
        SwingUtilities.convertPointToScreen(p, canvas);
        Color newColor = robot.getPixelColor(p.x, p.y);
        
        // The sampled pixel is offered in a dialog for adjustment. Cancelling keeps the previous
        // color and fires no event.
        newColor = DropperPane.showDialog(canvas, newColor);
        if (newColor == null) {
            return; // cancelled
        }
        color = newColor;
        
        // Old and new are not compared, so listeners are notified even when the same color is
        // picked again.
        firePropertyChange(COLOR_PROPERTY, oldColor, color);
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listenerList.add(PropertyChangeListener.class, listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listenerList.remove(PropertyChangeListener.class, listener);
    }
    
    /**
     * The listener array holds pairs of (class, listener). Stepping back by two from the end
     * notifies the most recently added listener first.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i-=2) {
            if (listeners[i] == PropertyChangeListener.class) {
                ((PropertyChangeListener)listeners[i + 1]).propertyChange(event);
            }
        }
    }
}
