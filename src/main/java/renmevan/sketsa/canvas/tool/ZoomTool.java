package renmevan.sketsa.canvas.tool;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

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
        pressZoomFactor = canvas.getZoomFactor();
    }

    /**
     * Comes after the release that zoomed. Scrolls so the clicked point keeps its place in the
     * view, once the resized canvas has been laid out.
     */
    @Override
    public void mouseClicked(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt) || pressPoint == null) return;
        final double scale = canvas.getZoomFactor() / pressZoomFactor;
        if (scale == 1.0) return;
        final Point p = pressPoint;
        final VectorCanvas c = canvas;
        final Rectangle view = c.getVisibleRect();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.translate((int) Math.round(p.x * scale) - p.x, (int) Math.round(p.y * scale) - p.y);
                c.scrollRectToVisible(view);
            }
        });
    }
}
