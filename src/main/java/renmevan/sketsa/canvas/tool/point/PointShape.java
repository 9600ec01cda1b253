package renmevan.sketsa.canvas.tool.point;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An editable point in canvas pixels. As a Shape it is the square handle of the given size
 * centred on the point; the handle follows the point when its location changes.
 */
public class PointShape extends Point2D.Double implements Shape {

    /**
     * The handle's side in pixels. An odd size centres the handle on a half-pixel.
     */
    private int size;

    /**
     * Creates a point with its handle.
     * @param x the x coordinate in canvas pixels
     * @param y the y coordinate in canvas pixels
     * @param size the width and height of the handle in pixels
     */
    public PointShape(double x, double y, int size) {
        super(x, y);
        this.size = size;
    }

    /** The handle square, rebuilt from the current location. */
    private Rectangle2D getHandle() {
        // Built again on every call so the handle tracks x and y after setLocation. For example,
        // (10, 20) with size 6 gives the square from (7, 17) to (13, 23).
        return new Rectangle2D.Double(x - size / 2.0, y - size / 2.0, size, size);
    }

    @Override
    public Rectangle getBounds() {
        // Rounds outward to whole pixels, so it can be larger than getBounds2D.
        return getHandle().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        // A new rectangle each time, so changing it does not move the point.
        return getHandle();
    }

    @Override
    public boolean contains(double x, double y) {
        // Hit-testing uses the handle, not the bare point, so a click within size/2 of the point
        // counts. The right and bottom edges fall outside.
        return getHandle().contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return getHandle().contains(p);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return getHandle().intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return getHandle().intersects(r);
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return getHandle().contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r) {
        return getHandle().contains(r);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return getHandle().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getHandle().getPathIterator(at, flatness);
    }
}
