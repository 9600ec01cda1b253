package renmevan.sketsa.canvas.tool.point;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The handles of one segment: for a path one SVG path segment, for other shapes one handle.
 * The type is an SVGPathSeg.PATHSEG_* code (PATHSEG_UNKNOWN for shapes that are not paths) and
 * the points are ordered end point, first control point, second control point.
 */
public class PathSegment {

    /**
     * Left at 0 until setType is called, which is the PATHSEG_UNKNOWN code.
     */
    private short type;
    /**
     * A segment holds at most three points: the end point and two control points.
     */
    private List<PointShape> pointList = new ArrayList<PointShape>(3);

    /** Creates an empty segment of type PATHSEG_UNKNOWN. */
    public PathSegment() {
    }

    /**
     * Sets the segment type.
     * @param type an SVGPathSeg.PATHSEG_* code
     */
    public void setType(short type) {
        this.type = type;
    }

    /**
     * Returns the segment type.
     * @return an SVGPathSeg.PATHSEG_* code
     */
    public short getType() {
        return type;
    }

    /**
     * Appends a point.
     * @param point the point
     */
    public void addPoint(PointShape point) {
        pointList.add(point);
    }

    /**
     * Returns a point: 0 is the end point, 1 and 2 the control points.
     * @param index the point index
     * @return the point
     */
    public PointShape getPoint(int index) {
        // Throws IndexOutOfBoundsException for an index past getPointCount(), so index 0 fails on
        // a close-path segment. Callers check the count first.
        return pointList.get(index);
    }

    /**
     * Returns the number of points: 0 for a close path, 1 for an anchor, up to 3 for a cubic.
     * @return the point count
     */
    public int getPointCount() {
        return pointList.size();
    }

    /**
     * Returns the index of the given point object, compared by identity because several points
     * of a segment may share one location.
     * @param point the point
     * @return the index, or -1 if the point is not in this segment
     */
    public int indexOfPoint(Point2D point) {
        for (int i = 0; i < pointList.size(); i++) {
            if (pointList.get(i) == point) {
                return i;
            }
        }
        return -1;
    }
}
