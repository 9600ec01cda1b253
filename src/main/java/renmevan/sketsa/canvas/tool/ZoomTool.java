package renmevan.sketsa.canvas.tool;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * Base of the zoom in and zoom out tools. After a click changed the zoom, the view is scrolled so
 * the clicked point stays under the pointer.
 */
public abstract class ZoomTool extends AbstractTool {
    protected VectorCanvas canvas;
    /** The zoom steps, strictly ascending (the same list as the canvas zoom combo). */
    protected double[] presetZoomFactor = {0.05, 0.10, 0.25, 0.50, 0.75, 1.0, 1.5, 2.0, 3.0, 4.0, 6.0, 8.0};
    /** The press point in canvas pixels and the zoom at that time. */
    private Point pressPoint;
    private double pressZoomFactor;
    /** The press point in the enclosing viewport, where it must stay; null without a viewport. */
    private Point pressInViewport;

    /**
     * Set the VectorCanvas for this tool
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /** Hides the selection handles; subclasses then set the cursor and message. */
    @Override
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        canvas.repaint();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        pressPoint = evt.getPoint();
        // Read before the release changes the zoom; mouseClicked divides by it.
        pressZoomFactor = canvas.getZoomFactor();
        // Taken before the zoom: the canvas may sit centred in a larger view, which moves it.
        JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, canvas);
        pressInViewport = viewport == null ? null : SwingUtilities.convertPoint(canvas, pressPoint, viewport);
    }

    /**
     * Comes after the release that zoomed. Scrolls so the clicked point keeps its place in the
     * view, once the resized canvas has been laid out.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt) || pressInViewport == null) return;
        final double scale = canvas.getZoomFactor() / pressZoomFactor;
        // A click that left the zoom as it was needs no scrolling.
        if (scale == 1.0) return;
        // Where the clicked spot lies in the resized canvas. Example: zoom 1.0 to 1.5 moves press
        // point (200, 100) to (300, 150).
        final Point p = new Point((int) Math.round(pressPoint.x * scale), (int) Math.round(pressPoint.y * scale));
        final Point v = pressInViewport;
        final VectorCanvas c = canvas;
        // Deferred until after the events already queued, so the view size and the canvas position
        // are read after the new layout.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, c);
                if (viewport == null) return;
                Point q = SwingUtilities.convertPoint(c, p, viewport.getView());
                Dimension extent = viewport.getExtentSize();
                Dimension size = viewport.getView().getSize();
                // The view position that puts q under v, clamped to the scrollable range. Example:
                // q.x 900, v.x 300, view 1000 wide, extent 500: 600 is clamped to 500. A view
                // narrower than the extent gives 0.
                int x = Math.max(0, Math.min(q.x - v.x, size.width - extent.width));
                int y = Math.max(0, Math.min(q.y - v.y, size.height - extent.height));
                viewport.setViewPosition(new Point(x, y));
            }
        });
    }
}
