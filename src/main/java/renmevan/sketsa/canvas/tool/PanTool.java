package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * Scrolls the view by dragging the canvas. No DOM change.
 */
public class PanTool extends AbstractTool {
    private VectorCanvas canvas;
    /** The grabbed point in canvas pixels; it stays under the pointer while dragging. */
    private Point pressPoint;

    /**
     * Set the VectorCanvas for this tool
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /** Called when this tool become active */
    @Override
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        fireMessageReceived(0, "Drag to pan the canvas");
        canvas.repaint();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        pressPoint = evt.getPoint();
    }

    /**
     * Moves the visible area by the pointer's distance from the grabbed point. The canvas scrolls
     * with it, so the grabbed point stays fixed in canvas pixels.
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt) || pressPoint == null) return;
        Rectangle r = canvas.getVisibleRect();
        // The visible rectangle moves opposite to the pointer. If the pointer moves 20 pixels
        // right of the grabbed point, the view shifts 20 pixels left and the content follows the
        // pointer. pressPoint is not updated because the canvas scrolls along with the pointer.
        r.translate(pressPoint.x - evt.getX(), pressPoint.y - evt.getY());
        canvas.scrollRectToVisible(r);
    }
}
