package renmevan.sketsa.canvas.tool.point;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;

/**
 * Tool that removes the point the user clicks on from a selected polyline, polygon or path. A
 * polyline keeps at least two points, a polygon three and a path two.
 */
public class RemovePointTool extends AbstractPointTool {

    @Override
    public void endTool() {
        // endTool can run before any canvas is set or after it has been disposed.
        if (canvas != null) {
            // Shows the selection handles again; startTool hid them.
            canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        }
    }

    @Override
    public void startTool() {
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        // Hides the selection handles for as long as this tool is active.
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        // startTool is re-run after the selection changes (PathModifier), so the handles are rebuilt.
        model.refresh();
        canvas.repaint();
        fireMessageReceived(0, "Click on a point to remove it");
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        // Stops at the first end-point handle under the click, so a press removes at most one
        // point.
        for (int i = 0; i < model.size(); i++) {
            List<PathSegment> list = model.getPathSegmentList(i);
            for (int j = 0; list != null && j < list.size(); j++) {
                PathSegment pathSegment = list.get(j);
                // Only end points (index 0) can be clicked away. Control points and close-path
                // segments are skipped.
                if (pathSegment.getPointCount() == 0 || !pathSegment.getPoint(0).contains(evt.getX(), evt.getY())) {
                    continue;
                }
                SVGElement element = model.get(i);
                if (!canRemove(element, list)) {
                    // Returns rather than continuing: a hit on a shape that is already at its
                    // minimum ends the search.
                    return;
                }
                DOMUndoManager undoManager = canvas.getUndoManager();
                // One undo step covers the whole removal. The finally block closes the group even
                // if removePoint throws.
                undoManager.start("Remove Point");
                try {
                    removePoint(element, list, j);
                } finally {
                    undoManager.end();
                }
                // The DOM has changed and the indexes after j have shifted, so the handles are
                // rebuilt from it.
                model.updatePointList(i);
                model.updateOutline(i);
                model.setSelectedPathSegment(null);
                model.setSelectedPoint(null);
                canvas.refresh();
                return;
            }
        }
    }

    /** Only polylines, polygons and paths lose points, and only while enough points remain. */
    private boolean canRemove(SVGElement element, List<PathSegment> list) {
        if (!(element instanceof SVGPolylineElement || element instanceof SVGPolygonElement
            || element instanceof SVGPathElement)) {
            return false;
        }
        int anchors = 0;
        for (PathSegment pathSegment : list) {
            if (pathSegment.getPointCount() > 0) {
                anchors++;
            }
        }
        // Counts the points before removal and ignores close-path segments. A 4-point polygon may
        // lose one; a 3-point polygon may not.
        return anchors > ((element instanceof SVGPolygonElement) ? 3 : 2);
    }

    private void removePoint(SVGElement element, List<PathSegment> list, int j) {
        if (element instanceof SVGPolylineElement) {
            ((SVGPolylineElement) element).getPoints().removeItem(j);
            return;
        } else if (element instanceof SVGPolygonElement) {
            ((SVGPolygonElement) element).getPoints().removeItem(j);
            return;
        }
        SVGPathElement path = (SVGPathElement) element;
        SVGPathSegList segList = path.getPathSegList();
        // Handles are in canvas pixels. Positions written into the path pass through at first.
        AffineTransform at = AddPointTool.getUserTransform(canvas, element);
        short type = list.get(j).getType();
        PathSegment next = (j + 1 < list.size()) ? list.get(j + 1) : null;
        if (next != null && next.getPointCount() > 0) {
            if (type == SVGPathSeg.PATHSEG_MOVETO_ABS || type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                // The next segment's end point starts the sub-path instead.
                Point2D p = at.transform(next.getPoint(0), null);
                // The next segment is replaced, so its type and any control points are dropped;
                // only its end point stays.
                segList.replaceItem(path.createSVGPathSegMovetoAbs((float) p.getX(), (float) p.getY()), j + 1);
            } else {
                // The next segment now starts at the point before the removed one; a relative one
                // is re-expressed so its absolute position stays.
                Point2D removed = at.transform(list.get(j).getPoint(0), null);
                Point2D before = at.transform(AddPointTool.getStartPoint(list, j), null);
                // The delta is the removed point minus the point before it. Removed (10, 0) and
                // before (4, 0) give (6, 0).
                AddPointTool.shiftRelative(segList.getItem(j + 1), (float) (removed.getX() - before.getX()),
                    (float) (removed.getY() - before.getY()));
            }
        }
        // Removed last, so that index j + 1 above still names the next segment.
        segList.removeItem(j);
    }
}
