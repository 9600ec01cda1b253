package renmevan.sketsa.util;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.w3c.dom.svg.SVGPathSeg;

/**
 * Geometry helpers.
 */
public final class GeomUtilities {

    private static final String SEG_LETTERS = "MLHVCSQTA";
    /**
     * Same order as SEG_LETTERS, so a letter's index selects its absolute type.
     */
    private static final short[] SEG_TYPES = {
        SVGPathSeg.PATHSEG_MOVETO_ABS, SVGPathSeg.PATHSEG_LINETO_ABS,
        SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS, SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS,
        SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS, SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS,
        SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS, SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS,
        SVGPathSeg.PATHSEG_ARC_ABS
    };

    private GeomUtilities() {
    }

    /**
     * Returns the union of the bounds of the shapes.
     * @param shapes the shapes
     * @return a new rectangle; empty for an empty list
     */
    public static Rectangle2D getBounds2D(List<? extends Shape> shapes) {
        // Stays null until the first shape, so an empty list gives the rectangle (0, 0, 0, 0).
        Rectangle2D bounds = null;
        for (Shape s : shapes) {
            if (bounds == null) {
                bounds = s.getBounds2D();
            } else {
                // Accumulates in place into bounds.
                Rectangle2D.union(bounds, s.getBounds2D(), bounds);
            }
        }
        // The result is always a fresh Rectangle2D.Double, whatever type the shapes return.
        Rectangle2D r = new Rectangle2D.Double();
        if (bounds != null) {
            r.setRect(bounds);
        }
        return r;
    }

    /**
     * Maps an SVG path command letter to its <code>SVGPathSeg</code> type: upper case to the
     * absolute type, lower case to the relative one.
     * @param letter the command letter
     * @return the PATHSEG_* constant, PATHSEG_UNKNOWN for an unknown letter
     */
    public static int getPathSegType(String letter) {
        if ("Z".equalsIgnoreCase(letter)) {
            return SVGPathSeg.PATHSEG_CLOSEPATH;
        }
        // Empty or multi-character text is unknown. Z was handled above because its type does not
        // fit this table.
        int i = letter.length() == 1 ? SEG_LETTERS.indexOf(letter.toUpperCase()) : -1;
        if (i < 0) {
            return SVGPathSeg.PATHSEG_UNKNOWN;
        }
        // every relative type follows its absolute one
        return letter.equals(letter.toUpperCase()) ? SEG_TYPES[i] : SEG_TYPES[i] + 1;
    }

    /**
     * Simplifies a polyline (Douglas-Peucker): the points of <code>in</code> that lie farther than
     * the tolerance from the simplified line are appended to <code>out</code>, always with the
     * first and last points.
     * @param tolerance the largest distance a dropped point may have from the result
     * @param in the points of the polyline
     * @param out the list receiving the kept points
     */
    public static void simplify(double tolerance, List<Point2D> in, List<Point2D> out) {
        if (in.isEmpty()) {
            return;
        }
        // The first point is always kept. A single point is added once, not also as the last.
        out.add(in.get(0));
        if (in.size() > 1) {
            simplify(tolerance, in, 0, in.size() - 1, out);
            // Added after the recursion, so out keeps input order.
            out.add(in.get(in.size() - 1));
        }
    }

    /** Appends the kept points strictly between first and last. */
    private static void simplify(double tolerance, List<Point2D> in, int first, int last, List<Point2D> out) {
        Point2D a = in.get(first);
        Point2D b = in.get(last);
        // Starting at -1 makes the first inner point a candidate. With no inner points nothing
        // exceeds a non-negative tolerance.
        double maxDist = -1;
        int index = -1;
        for (int i = first + 1; i < last; i++) {
            Point2D p = in.get(i);
            // When both ends coincide, as in a closed loop, the distance is measured from that
            // shared point.
            double d = a.equals(b) ? p.distance(a) : Line2D.ptSegDist(a.getX(), a.getY(), b.getX(), b.getY(), p.getX(), p.getY());
            if (d > maxDist) {
                maxDist = d;
                index = i;
            }
        }
        // With tolerance 1, (5,3) between (0,0) and (10,0) lies 3 away and is kept; (5,0.5) is
        // dropped. The kept point goes between its two halves to preserve order.
        if (maxDist > tolerance) {
            simplify(tolerance, in, first, index, out);
            out.add(in.get(index));
            simplify(tolerance, in, index, last, out);
        }
    }
}
