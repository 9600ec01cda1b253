package renmevan.sketsa.canvas.tool.point;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothRel;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;

/**
 * Tool that adds a point where the user clicks on a segment of a selected polyline, polygon or
 * path. A straight segment is split in two, a cubic curve is split at the clicked spot so its
 * shape is kept, and any other path segment gets a line to the clicked point before it.
 */
public class AddPointTool extends AbstractPointTool {

    /** Largest distance in canvas pixels between the click and a segment that still hits it. */
    private static final double TOLERANCE = 3.0;

    @Override
    public void endTool() {
        // endTool can run before any canvas is set or after it has been disposed.
        if (canvas != null) {
            // Gives the selection back the handles that startTool hid.
            canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        }
    }

    @Override
    public void startTool() {
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        // startTool is re-run after the selection changes (PathModifier), so the handles are rebuilt.
        model.refresh();
        canvas.repaint();
        fireMessageReceived(0, "Click on a segment to add a point");
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        Point2D click = evt.getPoint();
        // Only the first element with a hit segment gets a point, so one click adds one point.
        for (int i = 0; i < model.size(); i++) {
            SVGElement element = model.get(i);
            List<PathSegment> list = model.getPathSegmentList(i);
            int j = (list == null) ? -1 : findSegment(element, list, click);
            if (j < 0) {
                continue;
            }
            int index;
            DOMUndoManager undoManager = canvas.getUndoManager();
            undoManager.start("Add Point");
            try {
                // The undo group covers only the DOM edit and is closed even on failure; an
                // exception then skips the model update.
                index = insertPoint(element, list, j, click);
            } finally {
                undoManager.end();
            }
            // The handles are rebuilt from the DOM; the new one is selected.
            model.updatePointList(i);
            model.updateOutline(i);
            // The returned index refers to the rebuilt list, so it is read only after
            // updatePointList.
            PathSegment pathSegment = model.getPathSegmentList(i).get(index);
            model.setSelectedElement(element);
            model.setSelectedPathSegment(pathSegment);
            model.setSelectedPoint(pathSegment.getPoint(0));
            canvas.refresh();
            return;
        }
    }

    /**
     * Returns the index of the segment hit by the click: for a polyline or polygon the segment
     * starting at handle j, for a path the path segment j. Returns -1 when nothing is hit.
     */
    private int findSegment(SVGElement element, List<PathSegment> list, Point2D click) {
        int n = list.size();
        if (element instanceof SVGPolylineElement || element instanceof SVGPolygonElement) {
            // A polygon also has the closing segment from the last point back to the first.
            int last = (element instanceof SVGPolygonElement) ? n : n - 1;
            for (int j = 0; j < last; j++) {
                // Point 0 of a handle is its position in canvas pixels; (j + 1) % n wraps a
                // polygon's closing segment back to the first point.
                Line2D line = new Line2D.Double(list.get(j).getPoint(0), list.get((j + 1) % n).getPoint(0));
                if (distance(line, click) <= TOLERANCE) {
                    return j;
                }
            }
        } else if (element instanceof SVGPathElement) {
            for (int j = 0; j < n; j++) {
                Shape shape = getSegmentShape(list, j);
                if (shape != null && distance(shape, click) <= TOLERANCE) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * The shape of path segment j in canvas pixels, or null for a move-to. Arcs and smooth curves
     * are approximated by their chord.
     */
    private Shape getSegmentShape(List<PathSegment> list, int j) {
        PathSegment seg = list.get(j);
        short type = seg.getType();
        Point2D cur = getStartPoint(list, j);
        // cur is null for segment 0, so a path's first segment is never hit.
        if (cur == null || type == SVGPathSeg.PATHSEG_MOVETO_ABS || type == SVGPathSeg.PATHSEG_MOVETO_REL) {
            return null;
        } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
            // After a close path, the start of segment j + 1 is the sub-path start, so this is the
            // closing line.
            return new Line2D.Double(cur, getStartPoint(list, j + 1));
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS || type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            // Point 0 is the end point, and points 1 and 2 are the controls; CubicCurve2D takes
            // start, control 1, control 2, end.
            return new CubicCurve2D.Double(cur.getX(), cur.getY(), seg.getPoint(1).x, seg.getPoint(1).y,
                seg.getPoint(2).x, seg.getPoint(2).y, seg.getPoint(0).x, seg.getPoint(0).y);
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS || type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
            return new QuadCurve2D.Double(cur.getX(), cur.getY(), seg.getPoint(1).x, seg.getPoint(1).y,
                seg.getPoint(0).x, seg.getPoint(0).y);
        }
        return new Line2D.Double(cur, seg.getPoint(0));
    }

    /**
     * Writes the new point into the element and returns the index of its handle.
     */
    private int insertPoint(SVGElement element, List<PathSegment> list, int j, Point2D click) {
        AffineTransform at = getUserTransform(canvas, element);
        Point2D p = at.transform(click, null);
        if (!(element instanceof SVGPathElement)) {
            SVGPointList points = (element instanceof SVGPolylineElement)
                ? ((SVGPolylineElement) element).getPoints() : ((SVGPolygonElement) element).getPoints();
            SVGPoint svgPoint = canvas.getModel().getSVGSVGElement().createSVGPoint();
            svgPoint.setX((float) p.getX());
            svgPoint.setY((float) p.getY());
            // Inserting before j + 1 puts the point after handle j. For a polygon's closing
            // segment j + 1 equals the list length, and the SVG DOM appends the point at the end.
            points.insertItemBefore(svgPoint, j + 1);
            return j + 1;
        }
        SVGPathElement path = (SVGPathElement) element;
        SVGPathSegList segList = path.getPathSegList();
        PathSegment seg = list.get(j);
        short type = seg.getType();
        if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS || type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            // Split at the curve point nearest the click (de Casteljau). The split is done in
            // pixels; an affine transform keeps it exact in user space.
            Point2D cur = getStartPoint(list, j);
            double[] c = {cur.getX(), cur.getY(), seg.getPoint(1).x, seg.getPoint(1).y,
                seg.getPoint(2).x, seg.getPoint(2).y, seg.getPoint(0).x, seg.getPoint(0).y};
            double t = 0.5;
            double min = Double.MAX_VALUE;
            // Samples t from 0.01 to 0.99 and keeps the nearest point; 0 and 1 are left out so
            // neither half is empty.
            for (int k = 1; k < 100; k++) {
                double[] s = split(c, k / 100.0);
                double d = click.distance(s[4], s[5]);
                if (d < min) {
                    min = d;
                    t = k / 100.0;
                }
            }
            double[] s = split(c, t);
            // Five points (the first half controls, the new point and the second half controls) go
            // from canvas pixels to user space.
            at.transform(s, 0, s, 0, 5);
            Point2D end = at.transform(seg.getPoint(0), null);
            // Replacing j before inserting keeps index j on the old segment. Afterwards j is the
            // first half, ending at the new point, and j + 1 is the second half, ending at the old
            // end. Both are absolute, so later segments start where they did.
            segList.replaceItem(path.createSVGPathSegCurvetoCubicAbs((float) end.getX(), (float) end.getY(),
                (float) s[6], (float) s[7], (float) s[8], (float) s[9]), j);
            segList.insertItemBefore(path.createSVGPathSegCurvetoCubicAbs((float) s[4], (float) s[5],
                (float) s[0], (float) s[1], (float) s[2], (float) s[3]), j);
            // A following smooth curve gets its first control written out, as it reflected the old one.
            if (segList.getNumberOfItems() > j + 2) {
                SVGPathSeg next = segList.getItem(j + 2);
                Point2D p2 = at.transform(seg.getPoint(2), null);
                // Reflects the old second control about the end point, which is the control the
                // smooth curve implied. Example: end (10, 0) and control (8, 2) give (12, -2).
                float x1 = (float) (2 * end.getX() - p2.getX());
                float y1 = (float) (2 * end.getY() - p2.getY());
                if (next.getPathSegType() == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                    SVGPathSegCurvetoCubicSmoothAbs sa = (SVGPathSegCurvetoCubicSmoothAbs) next;
                    segList.replaceItem(path.createSVGPathSegCurvetoCubicAbs(sa.getX(), sa.getY(),
                        x1, y1, sa.getX2(), sa.getY2()), j + 2);
                } else if (next.getPathSegType() == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                    SVGPathSegCurvetoCubicSmoothRel sr = (SVGPathSegCurvetoCubicSmoothRel) next;
                    // Relative controls are measured from the end point, which is the current
                    // point before this segment.
                    segList.replaceItem(path.createSVGPathSegCurvetoCubicRel(sr.getX(), sr.getY(),
                        x1 - (float) end.getX(), y1 - (float) end.getY(), sr.getX2(), sr.getY2()), j + 2);
                }
            }
        } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS || type == SVGPathSeg.PATHSEG_LINETO_REL
            || type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS || type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL
            || type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS || type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
            // Two absolute lines: the second keeps the old end point, so later segments do not move.
            Point2D end = at.transform(seg.getPoint(0), null);
            segList.replaceItem(path.createSVGPathSegLinetoAbs((float) end.getX(), (float) end.getY()), j);
            segList.insertItemBefore(path.createSVGPathSegLinetoAbs((float) p.getX(), (float) p.getY()), j);
        } else {
            // A close path now runs from the new point; other segments keep their absolute
            // position by re-expressing a relative segment from the new point.
            segList.insertItemBefore(path.createSVGPathSegLinetoAbs((float) p.getX(), (float) p.getY()), j);
            Point2D cur = at.transform(getStartPoint(list, j), null);
            // The old segment is now at j + 1 and starts at the new point. Example: old start (10,
            // 10) and new point (12, 11) give dx -2 and dy -1, so a relative line (5, 0) becomes
            // (3, -1) and still ends at (15, 10).
            shiftRelative(segList.getItem(j + 1), (float) (cur.getX() - p.getX()), (float) (cur.getY() - p.getY()));
        }
        return j;
    }

    /** Splits cubic c at t; returns first half controls, mid point, second half controls. */
    private static double[] split(double[] c, double t) {
        // Layout of r: 0-1 ab, 2-3 abc, 4-5 the point at t, 6-7 bcd, 8-9 cd. c holds x, y pairs,
        // so k picks the axis. Example: t 0.5 on (0,0), (0,10), (10,10), (10,0) gives the mid
        // point (5, 7.5).
        double[] r = new double[10];
        for (int k = 0; k < 2; k++) {
            double ab = c[k] + (c[k + 2] - c[k]) * t;
            double bc = c[k + 2] + (c[k + 4] - c[k + 2]) * t;
            double cd = c[k + 4] + (c[k + 6] - c[k + 4]) * t;
            double abc = ab + (bc - ab) * t;
            double bcd = bc + (cd - bc) * t;
            r[k] = ab;
            r[k + 2] = abc;
            r[k + 4] = abc + (bcd - abc) * t;
            r[k + 6] = bcd;
            r[k + 8] = cd;
        }
        return r;
    }

    /** Smallest distance between the point and the flattened shape. */
    private static double distance(Shape shape, Point2D p) {
        double min = Double.MAX_VALUE;
        double[] c = new double[6];
        double lastX = 0;
        double lastY = 0;
        // Flatness is 0.5 pixel. Only line-to pieces are measured, each from the previous point.
        // An empty shape gives Double.MAX_VALUE, which never falls within the tolerance.
        for (PathIterator pi = shape.getPathIterator(null, 0.5); !pi.isDone(); pi.next()) {
            if (pi.currentSegment(c) == PathIterator.SEG_LINETO) {
                min = Math.min(min, Line2D.ptSegDist(lastX, lastY, c[0], c[1], p.getX(), p.getY()));
            }
            lastX = c[0];
            lastY = c[1];
        }
        return min;
    }

    /**
     * Maps canvas pixels to the user space of the element: the inverse of the canvas transform
     * combined with the node's global transform.
     */
    static AffineTransform getUserTransform(VectorCanvas canvas, SVGElement element) {
        GraphicsNode gn = canvas.getModel().getGraphicsNode(element);
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        // The global transform applies first, then the canvas transform, mapping user space to
        // canvas pixels; the inverse maps back.
        at.preConcatenate(canvas.getTransform());
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
            // keep the non inverted transform, as the other point tools do
        }
        return at;
    }

    /**
     * The current point, in canvas pixels, before path segment j: the end of the previous
     * segment, or the sub-path start after a close path. Null before the first segment.
     */
    static Point2D getStartPoint(List<PathSegment> list, int j) {
        Point2D cur = null;
        Point2D start = null;
        // Example: for M, L, Z, L and j 3, the close path sets the current point back to the M
        // point.
        for (int k = 0; k < j; k++) {
            PathSegment seg = list.get(k);
            short type = seg.getType();
            if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                cur = start;
            } else {
                cur = seg.getPoint(0);
                if (type == SVGPathSeg.PATHSEG_MOVETO_ABS || type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                    start = cur;
                }
            }
        }
        return cur;
    }

    /**
     * Adds (dx, dy) to every coordinate of a relative segment, so it keeps its absolute position
     * when the current point before it moves by (-dx, -dy). Absolute segments are left alone.
     * The type code decides, because one Batik item class implements several segment interfaces.
     */
    static void shiftRelative(SVGPathSeg seg, float dx, float dy) {
        switch (seg.getPathSegType()) {
            case SVGPathSeg.PATHSEG_MOVETO_REL:
                SVGPathSegMovetoRel m = (SVGPathSegMovetoRel) seg;
                m.setX(m.getX() + dx);
                m.setY(m.getY() + dy);
                break;
            case SVGPathSeg.PATHSEG_LINETO_REL:
                SVGPathSegLinetoRel l = (SVGPathSegLinetoRel) seg;
                l.setX(l.getX() + dx);
                l.setY(l.getY() + dy);
                break;
            case SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL:
                SVGPathSegLinetoHorizontalRel h = (SVGPathSegLinetoHorizontalRel) seg;
                h.setX(h.getX() + dx);
                break;
            case SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL:
                SVGPathSegLinetoVerticalRel v = (SVGPathSegLinetoVerticalRel) seg;
                v.setY(v.getY() + dy);
                break;
            case SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL:
                SVGPathSegCurvetoCubicRel c = (SVGPathSegCurvetoCubicRel) seg;
                c.setX(c.getX() + dx);
                c.setY(c.getY() + dy);
                c.setX1(c.getX1() + dx);
                c.setY1(c.getY1() + dy);
                c.setX2(c.getX2() + dx);
                c.setY2(c.getY2() + dy);
                break;
            case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL:
                SVGPathSegCurvetoCubicSmoothRel s = (SVGPathSegCurvetoCubicSmoothRel) seg;
                s.setX(s.getX() + dx);
                s.setY(s.getY() + dy);
                s.setX2(s.getX2() + dx);
                s.setY2(s.getY2() + dy);
                break;
            case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL:
                SVGPathSegCurvetoQuadraticRel q = (SVGPathSegCurvetoQuadraticRel) seg;
                q.setX(q.getX() + dx);
                q.setY(q.getY() + dy);
                q.setX1(q.getX1() + dx);
                q.setY1(q.getY1() + dy);
                break;
            case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL:
                SVGPathSegCurvetoQuadraticSmoothRel t = (SVGPathSegCurvetoQuadraticSmoothRel) seg;
                t.setX(t.getX() + dx);
                t.setY(t.getY() + dy);
                break;
            // Only the end point is a position; the radii and flags of an arc stay as they are.
            case SVGPathSeg.PATHSEG_ARC_REL:
                SVGPathSegArcRel a = (SVGPathSegArcRel) seg;
                a.setX(a.getX() + dx);
                a.setY(a.getY() + dy);
                break;
            default:
                break;
        }
    }
}
