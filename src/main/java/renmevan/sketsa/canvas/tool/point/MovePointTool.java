/*
 * Lets the user drag one point of a shape on the canvas and writes the new position back into the
 * SVG DOM. mousePressed hit-tests every point of every model element and stores the hit element,
 * path segment and point as the model's selection. mouseDragged moves that point in screen pixels,
 * optionally held to 45-degree steps with SHIFT and snapped to the grid, and repaints the old and
 * new outline area. mouseReleased runs updateDOM inside one undo step. updateDOM maps the point
 * back into the element's user space and edits the matching attribute of a rect, ellipse, circle,
 * line, polyline, polygon or path, then rebuilds the model's point list and reselects the point by
 * its old indices.
 */
package renmevan.sketsa.canvas.tool.point;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegArcRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothRel;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;

/**
 * Point-move tool; the press, drag and release handlers pass state to each other through the
 * fields below and through the model's selected element, segment and point.
 */
public class MovePointTool extends AbstractPointTool {

    /**
     * Canvas pixel position of the last left press; the SHIFT constraint uses it as the line
     * origin when no reference anchor is found.
     */
    private int startX;
    private int startY;
    /**
     * Target position for the selected point in canvas pixels, reset to the press position and
     * then rewritten on each drag by the SHIFT and grid constraints.
     */
    private int newX;
    private int newY;

    /**
     * Outline bounds from the previous repaint; each drag unions it with the new outline bounds so
     * the area of the old outline is repainted too.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
 
    /**
     * Turns the three canvas selection flags back on, undoing what startTool switched off.
     */
    @Override
    public void endTool() {
        if (canvas != null) { // may be already disposed
            canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        }
    }

    /**
     * Shows a crosshair cursor and turns off all three canvas selection flags while this tool is
     * active, so that only the points are shown; status message code 0 carries the usage hint.
     */
    @Override
    public void startTool() {
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        canvas.repaint();
        fireMessageReceived(0, "Click on point and drag to move point");
    }

    /**
     * Computes the drag target in newX/newY, first applying the SHIFT angle constraint and then
     * the grid snap, moves the selected model point there and repaints the outline; the DOM is not
     * touched until mouseReleased.
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        newX = evt.getX();
        newY = evt.getY();

        SVGElement selectedElement = model.getSelectedElement();
        PathSegment selectedSegment = model.getSelectedPathSegment();
        PointShape selectedPoint = model.getSelectedPoint();
        // The SHIFT constraint needs both a point and its segment, because the reference anchor is
        // found from the point's position inside the segment list.
        if (selectedPoint != null && selectedSegment != null) {
            // SHIFT: limit the move direction to steps of 45 deg
            if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
                // Reference point the constrained line is drawn from; it stays null when no
                // neighbouring anchor exists.
                Point2D point = null;
                // Position of the selected point inside its own segment; the branches below treat
                // index 0 as the segment's anchor and the other indices as control points.
                int index = selectedSegment.indexOfPoint(selectedPoint);
                if (index == 0) {
                    // create line with previous anchor point
                    index = model.indexOf(selectedElement);
                    List<PathSegment> pathSegmentList = model.getPathSegmentList(index);
                    index = pathSegmentList.indexOf(selectedSegment);
                    // For the first segment the anchor of the next segment is used instead, since
                    // no previous one exists; with a single segment point stays null.
                    if (index == 0 && pathSegmentList.size() > 1) {
                        point = pathSegmentList.get(1).getPoint(0);
                    } else if (index > 0) {
                        point = pathSegmentList.get(index - 1).getPoint(0);
                    }
                } else {
                    // In a three-point segment, point 1 is paired with the previous segment's
                    // anchor and point 2 with this segment's anchor at index 0; a point 1 in the
                    // first segment gets no reference.
                    if (selectedSegment.getPointCount() == 3) {
                        if (index == 1) {
                            // create line with previous anchor point
                            index = model.indexOf(selectedElement);
                            List<PathSegment> pathSegmentList = model.getPathSegmentList(index);
                            index = pathSegmentList.indexOf(selectedSegment);
                            if (index > 0) {
                                point = pathSegmentList.get(index - 1).getPoint(0);
                            }
                        } else if (index == 2) {
                            // create line with end anchor point (index = 0)
                            point = selectedSegment.getPoint(0);
                        }
                    } else {
                        // create line with end anchor point (index = 0)
                        point = selectedSegment.getPoint(0);
                    }
                }

                // compute the segments and snap 0,45,90 degrees

                // this is the center point where we make a line
                int pX = startX;
                int pY = startY;
                // Reference coordinates are truncated to int, so fractional anchor positions are
                // rounded toward zero before the angle is measured.
                if (point != null) {
                    pX = (int) point.getX();
                    pY = (int) point.getY();
                }

                // Offsets from the reference point to the mouse; the diagonal cases copy one of
                // them onto both axes so that the point lands on an exact 45-degree line.
                int dx = newX - pX;
                int dy = newY - pY;

                double angle = 0;
                // atan2 works in screen coordinates where y grows downward, so positive angles
                // point below the reference; each band below is 45 degrees wide and centred on a
                // multiple of 45.
                angle = Math.atan2(newY - pY, newX - pX);
                angle = Math.toDegrees(angle);

                // Example: reference (100,100), mouse (130,112) gives dx 30, dy 12 and about 21.8
                // degrees, which falls in this band, so the point goes to (130,100).
                if (angle >= -22.5 && angle < 22.5) {
                    newY = pY; // 0 deg
                } else if (angle >= 22.5 && angle < 67.5) {
                    // 45 deg
                    if (angle <= 45) {
                        // Example: reference (100,100), mouse (130,125) gives about 39.8 degrees,
                        // at most 45, so dx 30 is used on both axes and the point goes to
                        // (130,130).
                        newX = pX + dx;
                        newY = pY + dx;
                    } else {
                        // Above 45 degrees dy is used on both axes, so mouse (120,140) from
                        // (100,100) becomes (140,140).
                        newX = pX + dy;
                        newY = pY + dy;
                    }
                } else if (angle >= 67.5 && angle < 112.5) {
                    newX = pX; // 90 deg
                } else if (angle >= 112.5 && angle < 157.5) {
                    // 135 deg
                    if (angle <= 135) {
                        // In the 135-degree band x moves left by the same amount y moves down, so
                        // x uses the negated offset.
                        newX = pX - dy;
                        newY = pY + dy;
                    } else {
                        newX = pX + dx;
                        newY = pY - dx;
                    }
                } else if ((angle >= 157.5 && angle <= 180) ||
                           (angle >= -180 && angle < -157.5)) {
                    // Only y is flattened to the reference row here; newX keeps the mouse x, since
                    // pX + dx equals it.
                    newX = pX + dx; // 180 deg / -180 deg
                    newY = pY;
                } else if (angle >= -157.5 && angle < -112.5) {
                    // -135 deg
                    if (angle <= -135) {
                        // In the -135-degree band both offsets are negative, so adding the same
                        // offset to both axes moves up and to the left.
                        newX = pX + dy;
                        newY = pY + dy;
                    } else {
                        newX = pX + dx;
                        newY = pY + dx;
                    }
                } else if (angle >= -112.5 && angle < -67.5) {
                    newX = pX; // -90 deg
                } else if (angle >= -67.5 && angle < -22.5) {
                    // -45 deg
                    if (angle <= -45) {
                        newX = pX - dy;
                        newY = pY + dy;
                    } else {
                        newX = pX + dx;
                        newY = pY - dx;
                    }
                }
            }
        }


        if (canvas.isSnapToGrid()) {
            // snap mouse coord to grid
            int gridSize = canvas.getCanvasGrid().getGridSize();
            // Math.round on the float quotient rounds halves upward: with grid size 10, 137 gives
            // 140, 135 gives 140 and -15 gives -10.
            newX = gridSize * Math.round((float) newX / gridSize); // snapped
            newY = gridSize * Math.round((float) newY / gridSize); // snapped
        }

        // Without a selection from mousePressed the drag only updates newX/newY and changes
        // nothing on screen.
        if (selectedPoint != null && selectedElement != null) {
            selectedPoint.setLocation(newX, newY);
            int index = model.indexOf(selectedElement);
            model.updateOutline(index);

            // repaint the area covered by the old and the new outline
            Rectangle2D newBounds = model.getSelectedOutline().getBounds2D();
            // The union is written back into bounds, the old outline rectangle, and then bounds is
            // replaced by the new bounds for the next drag.
            Rectangle2D.union(bounds, newBounds, bounds);
            Rectangle r = bounds.getBounds();
            // The 4-pixel pad on every side, 8 in total on width and height, covers point markers
            // and strokes drawn past the outline's geometric bounds.
            canvas.repaint(r.x - 4, r.y - 4, r.width + 8, r.height + 8);
            bounds = newBounds;
        }
    }

    /**
     * Left presses only; starts a move by finding the point under the mouse and making it, its
     * segment and its element the model's selection.
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        // find the point list where the point belong

        startX = evt.getX();
        // Both the press position and the initial drag target are set, so a release without any
        // drag writes the point at its current location.
        startY = evt.getY();

        newX = startX;
        newY = startY;

        boolean flag = false;
        int size = model.size();
        // Walks elements, then their path segments, then each segment's points; the first element
        // that has a hit ends the outer loop.
        for (int i = 0; i < size; i++) {
            List pathSegmentList = model.getPathSegmentList(i);
            for (int j = 0; j < pathSegmentList.size(); j++) {
                PathSegment pathSegment = (PathSegment) pathSegmentList.get(j);
                for (int k = 0; k < pathSegment.getPointCount(); k++) {
                    PointShape point = (PointShape) pathSegment.getPoint(k);
                    // Hit testing uses the point shape's own area rather than an exact coordinate
                    // match, so a click close to a point selects it.
                    if (point.contains(startX, startY)) {
                        model.setSelectedElement(model.get(i));
                        model.setSelectedPathSegment(pathSegment);
                        model.setSelectedPoint(point);
                        model.updateOutline(i);
                        flag = true;
                        // This break leaves only the point loop; the segment loop still runs to
                        // its end before flag stops the element loop.
                        break;
                    }
                }
            }
            // Starting bounds for the first drag repaint come from the outline that updateOutline
            // has just built for the hit element.
            if (flag) {
                bounds = model.getSelectedOutline().getBounds2D();
                break;
            }
        }
        // Clearing the point makes the drag and release handlers ignore this gesture; the selected
        // element and segment are left as they were.
        if (!flag) {
            model.setSelectedPoint(null);
        }
    }

    /**
     * Left releases only; writes the moved point into the DOM as one undoable "Move Point" step
     * and refreshes the region covered by the element before and after the change.
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        SVGElement selectedElement = model.getSelectedElement();
        PointShape selectedPoint = model.getSelectedPoint();
        if (selectedPoint != null && selectedElement != null) {
            // Collects the element's rendered bounds in canvas space before and after the DOM
            // change; refreshing their combined bounds clears the old rendering and draws the new
            // one.
            List<Shape> list = new ArrayList<Shape>(2);

            // merge the shapes before and after updating dom
            GraphicsNode gn = canvas.getModel().getGraphicsNode(model.getSelectedElement());
            // An element without a graphics node adds no shape to the list.
            if (gn != null) {
                AffineTransform at = gn.getGlobalTransform();
                Shape shape = gn.getBounds();
                shape = at.createTransformedShape(shape);
                list.add(shape);
            }

            DOMUndoManager undoManager = canvas.getUndoManager();
            // The DOM edits made by updateDOM are recorded between start and end, so one undo
            // reverts the whole move.
            undoManager.start("Move Point");

            // The finally block ends the undo step even when updateDOM throws, so no undo step is
            // left open.
            try {
                updateDOM();
            } finally {
                undoManager.end();
            }


            // The lookup is repeated after the update so the shape added second comes from the
            // changed element.
            gn = canvas.getModel().getGraphicsNode(model.getSelectedElement());
            if (gn != null) {
                AffineTransform at = gn.getGlobalTransform();
                Shape shape = gn.getBounds();
                shape = at.createTransformedShape(shape);
                list.add(shape);
            }

            Rectangle2D bounds = GeomUtilities.getBounds2D(list);
            canvas.refresh(bounds);
        }
    }

    /**
     * Dispatches on the element's SVG type to write the selected point into the matching
     * attributes; element types not listed are left unchanged, but the point list is still
     * rebuilt.
     */
    private void updateDOM() {
        // we need to update the model now
        SVGElement element = model.getSelectedElement();

        if (element instanceof SVGRectElement) {
            updateSVGRectElement((SVGRectElement) element);
        } else if (element instanceof SVGEllipseElement) {
            updateSVGEllipseElement((SVGEllipseElement) element);
        } else if (element instanceof SVGCircleElement) {
            updateSVGCircleElement((SVGCircleElement) element);
        } else if (element instanceof SVGLineElement) {
            updateSVGLineElement((SVGLineElement) element);
        } else if (element instanceof SVGPolylineElement) {
            updateSVGPolylineElement((SVGPolylineElement) element);
        } else if (element instanceof SVGPolygonElement) {
            updateSVGPolygonElement((SVGPolygonElement) element);
        } else if (element instanceof SVGPathElement) {
            updateSVGPathElement((SVGPathElement) element);
        }


        // updatePointList creates new path segments and points,
        // so retrieve the selected ones again based on their previous indices
        SVGElement selectedElement = model.getSelectedElement();
        PathSegment selectedPathSegment = model.getSelectedPathSegment();
        PointShape selectedPoint = model.getSelectedPoint();

        // Indices are read before updatePointList runs, because that call replaces the segment and
        // point objects the selection refers to.
        int indexOf = model.indexOf(selectedElement);
        int indexOfPathSegment = model.getPathSegmentList(indexOf).indexOf(selectedPathSegment);
        int indexOfPoint = selectedPathSegment.indexOfPoint(selectedPoint);

        // After this rebuild the model's segments and points are regenerated from the DOM that was
        // just edited.
        model.updatePointList(indexOf);

        // we always assume that the list order are equal

        // find our point position in the point list
        PathSegment pathSegment = (PathSegment) model.getPathSegmentList(indexOf).get(indexOfPathSegment);
        // get the new point
        PointShape point = (PointShape) pathSegment.getPoint(indexOfPoint);

        // update our selected point from our latest point list data
        model.setSelectedPathSegment(pathSegment);
        model.setSelectedPoint(point);
    }

    /**
     * Treats the rect's path segments as corner-radius handles: the segment's position in the list
     * chooses whether rx or ry is set and from which edge it is measured.
     */
    private void updateSVGRectElement(SVGRectElement rectElement) {
        SVGLength eX = rectElement.getX().getBaseVal();
        SVGLength eY = rectElement.getY().getBaseVal();
        SVGLength eW = rectElement.getWidth().getBaseVal();
        SVGLength eH = rectElement.getHeight().getBaseVal();
        SVGLength eRx = rectElement.getRx().getBaseVal();
        SVGLength eRy = rectElement.getRy().getBaseVal();

        PathSegment pathSegment = model.getSelectedPathSegment();
        PointShape curPoint = model.getSelectedPoint();

        // The element's global transform is combined with the canvas transform and inverted, so
        // the point's canvas pixel position maps back into the rect's own user coordinates.
        GraphicsNode gn = canvas.getModel().getGraphicsNode(rectElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        // preConcatenate applies the canvas transform after the element transform; example: with
        // canvas zoom 2 and no element transform, canvas point (200,100) inverts to user point
        // (100,50).
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        double[] srcPts = new double[2];
        double[] dstPts = new double[2];

        srcPts[0] = curPoint.getX();
        srcPts[1] = curPoint.getY();
        // Only the selected point is mapped; dstPts then holds its position in the element's user
        // coordinates.
        at.transform(srcPts, 0, dstPts, 0, 1);
        int indexOf = model.getPathSegmentList(model.indexOf(rectElement)).indexOf(pathSegment);

        // Segments 0 and 5 measure rx from the left edge: with x 10 and the point at user x 25, rx
        // becomes 15.
        if (indexOf == 0 || indexOf == 5) {
            float value = (float) dstPts[0] - eX.getValue();
            eRx.setValue(value);
        } else if (indexOf == 1 || indexOf == 4) {
            // Segments 1 and 4 measure rx from the right edge: with x 10, width 100 and the point
            // at user x 95, rx becomes 110 - 95 = 15.
            float value = (eX.getValue() + eW.getValue()) - (float) dstPts[0];
            eRx.setValue(value);
        } else if (indexOf == 7 || indexOf == 2) {
            // Segments 7 and 2 measure ry from the top edge, and segments 6 and 3 from the bottom
            // edge; any other segment index leaves both radii unchanged.
            float value = (float) dstPts[1] - eY.getValue();
            eRy.setValue(value);
        } else if (indexOf == 6 || indexOf == 3) {
            float value = (eY.getValue() + eH.getValue()) - (float) dstPts[1];
            eRy.setValue(value);
        }
    }

    /**
     * Turns the moved point into a new radius: segments 0 and 2 set ry from the point's vertical
     * distance to the centre, segments 1 and 3 set rx from its horizontal distance; the centre
     * itself does not move.
     */
    private void updateSVGEllipseElement(SVGEllipseElement ellipseElement) {
        SVGLength eCx = ellipseElement.getCx().getBaseVal();
        SVGLength eCy = ellipseElement.getCy().getBaseVal();
        SVGLength eRx = ellipseElement.getRx().getBaseVal();
        SVGLength eRy = ellipseElement.getRy().getBaseVal();

        PathSegment pathSegment = model.getSelectedPathSegment();
        PointShape curPoint = model.getSelectedPoint();

        GraphicsNode gn = canvas.getModel().getGraphicsNode(ellipseElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        double[] srcPts = new double[2];
        double[] dstPts = new double[2];

        srcPts[0] = curPoint.getX();
        srcPts[1] = curPoint.getY();
        at.transform(srcPts, 0, dstPts, 0, 1);
        int indexOf = model.getPathSegmentList(model.indexOf(ellipseElement)).indexOf(pathSegment);
        if (indexOf == 0) {
            // Segment 0 is measured above the centre: with cy 50 and the point at user y 20, ry
            // becomes 30.
            float value = eCy.getValue() - (float) dstPts[1];
            eRy.setValue(value);
        } else if (indexOf == 1) {
            // Segment 1 is measured to the right of the centre, segment 2 below it and segment 3
            // to its left.
            float value = (float) dstPts[0] - eCx.getValue();
            eRx.setValue(value);
        } else if (indexOf == 2) {
            float value = (float) dstPts[1] - eCy.getValue();
            eRy.setValue(value);
        } else if (indexOf == 3) {
            float value = eCx.getValue() - (float) dstPts[0];
            eRx.setValue(value);
        }
    }

    /**
     * Same four-segment scheme as the ellipse, except that every handle writes the single radius
     * r.
     */
    private void updateSVGCircleElement(SVGCircleElement circleElement) {
        SVGLength eCx = circleElement.getCx().getBaseVal();
        SVGLength eCy = circleElement.getCy().getBaseVal();
        SVGLength eR = circleElement.getR().getBaseVal();

        PathSegment pathSegment = model.getSelectedPathSegment();
        PointShape curPoint = model.getSelectedPoint();

        GraphicsNode gn = canvas.getModel().getGraphicsNode(circleElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        double[] srcPts = new double[2];
        double[] dstPts = new double[2];

        srcPts[0] = curPoint.getX();
        srcPts[1] = curPoint.getY();
        at.transform(srcPts, 0, dstPts, 0, 1);
        int indexOf = model.getPathSegmentList(model.indexOf(circleElement)).indexOf(pathSegment);
        // Example: with cy 50 and segment 0 dragged to user y 35, r becomes 15 whichever radius it
        // had before.
        if (indexOf == 0) {
            float value = eCy.getValue() - (float) dstPts[1];
            eR.setValue(value);
        } else if (indexOf == 1) {
            float value = (float) dstPts[0] - eCx.getValue();
            eR.setValue(value);
        } else if (indexOf == 2) {
            float value = (float) dstPts[1] - eCy.getValue();
            eR.setValue(value);
        } else if (indexOf == 3) {
            float value = eCx.getValue() - (float) dstPts[0];
            eR.setValue(value);
        }
    }

    /**
     * Segment 0 of the line's segment list maps to x1/y1 and segment 1 to x2/y2; each segment's
     * point 0 is written back in user coordinates.
     */
    private void updateSVGLineElement(SVGLineElement lineElement) {
        double[] srcPts = new double[2];
        double[] dstPts = new double[2];

        SVGLength lengthX1 = lineElement.getX1().getBaseVal();
        SVGLength lengthY1 = lineElement.getY1().getBaseVal();
        SVGLength lengthX2 = lineElement.getX2().getBaseVal();
        SVGLength lengthY2 = lineElement.getY2().getBaseVal();


        PathSegment pathSegment = model.getSelectedPathSegment();

        GraphicsNode gn = canvas.getModel().getGraphicsNode(lineElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        // Any other segment index matches neither branch below, so the line is left unchanged.
        int indexOf = model.getPathSegmentList(model.indexOf(lineElement)).indexOf(pathSegment);

        if (indexOf == 0) { // points index 0 = x1, y1
            // The segment's point 0 is read rather than the selected point; for a line segment
            // holding one point these are the same.
            PointShape point = (PointShape) pathSegment.getPoint(0);
            srcPts[0] = point.getX();
            srcPts[1] = point.getY();
            at.transform(srcPts, 0, dstPts, 0, 1);
            lengthX1.setValue((float) dstPts[0]);
            lengthY1.setValue((float) dstPts[1]);
        }
        if (indexOf == 1) { // points index 1 = x2, y2
            PointShape point = (PointShape) pathSegment.getPoint(0);
            srcPts[0] = point.getX();
            srcPts[1] = point.getY();
            at.transform(srcPts, 0, dstPts, 0, 1);
            lengthX2.setValue((float) dstPts[0]);
            lengthY2.setValue((float) dstPts[1]);
        }
    }

    /**
     * The index of the selected segment in the model's list is used directly as the index into the
     * polyline's SVG point list, so the two lists must keep the same order.
     */
    private void updateSVGPolylineElement(SVGPolylineElement polylineElement) {

        double[] srcPts = new double[2];
        double[] dstPts = new double[2];

        PathSegment pathSegment = model.getSelectedPathSegment();
        PointShape curPoint = model.getSelectedPoint();


        GraphicsNode gn = canvas.getModel().getGraphicsNode(polylineElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        int indexOf = model.getPathSegmentList(model.indexOf(polylineElement)).indexOf(pathSegment);

        PointShape point = curPoint;
        SVGPointList svgPointList = polylineElement.getPoints();
        // getItem returns the live point in the list, so setting its coordinates updates the
        // polyline's points attribute.
        SVGPoint p = svgPointList.getItem(indexOf);
        srcPts[0] = point.getX();
        srcPts[1] = point.getY();
        at.transform(srcPts, 0, dstPts, 0, 1);
        p.setX((float) dstPts[0]);
        p.setY((float) dstPts[1]);
    }

    /**
     * Same as the polyline update: the segment's list index picks the polygon vertex that receives
     * the inverse-transformed point.
     */
    private void updateSVGPolygonElement(SVGPolygonElement polygonElement) {

        double[] srcPts = new double[2];
        double[] dstPts = new double[2];

        PathSegment pathSegment = model.getSelectedPathSegment();
        PointShape curPoint = model.getSelectedPoint();

        GraphicsNode gn = canvas.getModel().getGraphicsNode(polygonElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        int indexOf = model.getPathSegmentList(model.indexOf(polygonElement)).indexOf(pathSegment);

        PointShape point = curPoint;
        SVGPointList svgPointList = polygonElement.getPoints();
        SVGPoint p = svgPointList.getItem(indexOf);
        srcPts[0] = point.getX();
        srcPts[1] = point.getY();
        at.transform(srcPts, 0, dstPts, 0, 1);
        p.setX((float) dstPts[0]);
        p.setY((float) dstPts[1]);
    }

    /**
     * Walks the path's DOM segment list in order while tracking the absolute current point,
     * because relative segments store offsets from the previous end point; only the segment whose
     * index equals the selected segment's index is rewritten.
     */
    private void updateSVGPathElement(SVGPathElement pathElement) {

        // lastPts is the absolute end point of the previous segment and subPathPts the start of
        // the current subpath, which a closepath returns to.
        double[] lastPts = new double[2];
        double[] subPathPts = new double[2];
        double[] srcPts = new double[6];
        double[] dstPts = new double[6];

        List pathSegmentList = model.getPathSegmentList(model.indexOf(model.getSelectedElement()));
        PathSegment pathSegment = model.getSelectedPathSegment();
        PointShape point = model.getSelectedPoint();

        // The model's segment index is matched against the DOM segment index j, so each model
        // segment must correspond to exactly one DOM segment in the same order.
        int indexOf = pathSegmentList.indexOf(pathSegment);

        GraphicsNode gn = canvas.getModel().getGraphicsNode(pathElement);
        AffineTransform canvasAt = canvas.getTransform();
        AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
        at.preConcatenate(canvasAt);

        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
        }

        // Starting at the origin makes a leading relative moveto behave like an absolute one.
        lastPts[0] = 0;
        lastPts[1] = 0;
        SVGPathSegList segList = pathElement.getPathSegList();
        for (int j = 0; j < segList.getNumberOfItems(); j++) {
            SVGPathSeg pathSeg = segList.getItem(j);
            short type = pathSeg.getPathSegType();

            if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                SVGPathSegMovetoAbs moveTo = (SVGPathSegMovetoAbs)  pathSeg;
                // For the matched segment, point 0 of the model segment is the end point written
                // into x and y.
                if (j == indexOf) {
                   point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    moveTo.setX((float) dstPts[0]);
                    moveTo.setY((float) dstPts[1]);
                }
                // A moveto begins a new subpath, so its end point is also saved as the target for
                // a later closepath.
                lastPts[0] = moveTo.getX();
                lastPts[1] = moveTo.getY();
                subPathPts[0] = lastPts[0];
                subPathPts[1] = lastPts[1];
            } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                SVGPathSegMovetoRel moveTo = (SVGPathSegMovetoRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Example: previous end point (30,10) and the point mapped to user (50,25)
                    // give the stored offset (20,15).
                    moveTo.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    moveTo.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                // Following segments are never rewritten, so a relative segment after the moved
                // one keeps its offset and shifts along with it.
                lastPts[0] += moveTo.getX();
                lastPts[1] += moveTo.getY();
                subPathPts[0] = lastPts[0];
                subPathPts[1] = lastPts[1];
            } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                // Only the arc's end point is rewritten; radii, rotation and flags stay as they
                // were.
                SVGPathSegArcAbs arc = (SVGPathSegArcAbs) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    arc.setX((float) dstPts[0]);
                    arc.setY((float) dstPts[1]);
                }
                // The tracked point is read back from the segment after any write, so the absolute
                // position stays correct whether or not it was edited.
                lastPts[0] = arc.getX();
                lastPts[1] = arc.getY();
            } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
               SVGPathSegArcRel arc = (SVGPathSegArcRel) pathSeg;
               if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    arc.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    arc.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                lastPts[0] += arc.getX();
                lastPts[1] += arc.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                SVGPathSegCurvetoCubicAbs cubic = (SVGPathSegCurvetoCubicAbs) pathSeg;
                if (j == indexOf) {
                    // For cubic curves point 0 is the end point, point 1 the first control point
                    // (x1/y1) and point 2 the second (x2/y2).
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX((float) dstPts[0]);
                    cubic.setY((float) dstPts[1]);

                    // All three points are rewritten whichever one was dragged; the points that
                    // did not move keep their current values.
                    point = (PointShape) pathSegment.getPoint(1);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX1((float) dstPts[0]);
                    cubic.setY1((float) dstPts[1]);

                    point = (PointShape) pathSegment.getPoint(2);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX2((float) dstPts[0]);
                    cubic.setY2((float) dstPts[1]);
                }
                lastPts[0] = cubic.getX();
                lastPts[1] = cubic.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                SVGPathSegCurvetoCubicRel cubic = (SVGPathSegCurvetoCubicRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Control points of relative curves are also offsets from the segment's start
                    // point, which is why lastPts is subtracted from each of them.
                    cubic.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    cubic.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point

                    point = (PointShape) pathSegment.getPoint(1);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX1((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    cubic.setY1((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point

                    point = (PointShape) pathSegment.getPoint(2);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX2((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    cubic.setY2((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                // Only the end point offset moves the current point; control points do not affect
                // it.
                lastPts[0] += cubic.getX();
                lastPts[1] += cubic.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                SVGPathSegCurvetoCubicSmoothAbs cubic = (SVGPathSegCurvetoCubicSmoothAbs) pathSeg;
                if (j == indexOf) {
                    // A smooth cubic has no stored first control point, so its model point 1 maps
                    // to x2/y2.
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX((float) dstPts[0]);
                    cubic.setY((float) dstPts[1]);

                    point = (PointShape) pathSegment.getPoint(1);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX2((float) dstPts[0]);
                    cubic.setY2((float) dstPts[1]);
                }
                lastPts[0] = cubic.getX();
                lastPts[1] = cubic.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                SVGPathSegCurvetoCubicSmoothRel cubic = (SVGPathSegCurvetoCubicSmoothRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Same offsets as the relative cubic, for the end point and the single stored
                    // control point.
                    cubic.setX((float) dstPts[0] - (float) lastPts[0]);
                    cubic.setY((float) dstPts[1] - (float) lastPts[1]);

                    point = (PointShape) pathSegment.getPoint(1);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    cubic.setX2((float) dstPts[0] - (float) lastPts[0]);
                    cubic.setY2((float) dstPts[1] - (float) lastPts[1]);
                }
                lastPts[0] += cubic.getX();
                lastPts[1] += cubic.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                SVGPathSegCurvetoQuadraticAbs quad = (SVGPathSegCurvetoQuadraticAbs) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // For quadratic curves point 0 is the end point and point 1 the control point
                    // x1/y1.
                    quad.setX((float) dstPts[0]);
                    quad.setY((float) dstPts[1]);

                    point = (PointShape) pathSegment.getPoint(1);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    quad.setX1((float) dstPts[0]);
                    quad.setY1((float) dstPts[1]);
                }
                lastPts[0] = quad.getX();
                lastPts[1] = quad.getY();

            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                SVGPathSegCurvetoQuadraticRel quad = (SVGPathSegCurvetoQuadraticRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Both the end point and the control point of a relative quadratic are stored
                    // relative to the previous end point.
                    quad.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    quad.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point

                    point = (PointShape) pathSegment.getPoint(1);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    quad.setX1((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    quad.setY1((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                lastPts[0] += quad.getX();
                lastPts[1] += quad.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                SVGPathSegCurvetoQuadraticSmoothAbs quad = (SVGPathSegCurvetoQuadraticSmoothAbs) pathSeg;
               if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // A smooth quadratic stores only its end point; its control point is implied
                    // by the previous segment.
                    quad.setX((float) dstPts[0]);
                    quad.setY((float) dstPts[1]);
                }
                lastPts[0] = quad.getX();
                lastPts[1] = quad.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                SVGPathSegCurvetoQuadraticSmoothRel quad = (SVGPathSegCurvetoQuadraticSmoothRel) pathSeg;
               if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Only the end point offset is written; the implied control point follows from
                    // the previous segment.
                    quad.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    quad.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                lastPts[0] += quad.getX();
                lastPts[1] += quad.getY();
            } else  if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                SVGPathSegLinetoAbs line = (SVGPathSegLinetoAbs) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Both coordinates of an absolute lineto are written from the mapped point.
                    line.setX((float) dstPts[0]);
                    line.setY((float) dstPts[1]);
                }
                lastPts[0] = line.getX();
                lastPts[1] = line.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                SVGPathSegLinetoHorizontalAbs line = (SVGPathSegLinetoHorizontalAbs) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // A horizontal line stores only x, so the mapped y is dropped.
                    line.setX((float) dstPts[0]);
                }
                // Only x of the current point changes; y carries over from the previous segment.
                lastPts[0] = line.getX();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                SVGPathSegLinetoHorizontalRel line = (SVGPathSegLinetoHorizontalRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Example: previous end point x 40 and mapped x 70 store the offset 30.
                    line.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                }
                lastPts[0] += line.getX();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                SVGPathSegLinetoRel line = (SVGPathSegLinetoRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    line.setX((float) dstPts[0] - (float) lastPts[0]); // subtract by previous point
                    line.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                lastPts[0] += line.getX();
                lastPts[1] += line.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                SVGPathSegLinetoVerticalAbs line = (SVGPathSegLinetoVerticalAbs) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // A vertical line stores only y; the mapped x is dropped and the current x
                    // carries over.
                    line.setY((float) dstPts[1]);
                }
                lastPts[1] = line.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                SVGPathSegLinetoVerticalRel line = (SVGPathSegLinetoVerticalRel) pathSeg;
                if (j == indexOf) {
                    point = (PointShape) pathSegment.getPoint(0);
                    srcPts[0] = point.getX();
                    srcPts[1] = point.getY();
                    at.transform(srcPts, 0, dstPts, 0, 1);
                    // Only y is stored, as an offset from the previous end point's y.
                    line.setY((float) dstPts[1] - (float) lastPts[1]); // subtract by previous point
                }
                lastPts[1] += line.getY();
            } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                // Closepath returns to the subpath start; example: M 10 10 l 20 0 z m 5 5 puts the
                // second subpath at (15,15), not (35,15).
                lastPts[0] = subPathPts[0];
                lastPts[1] = subPathPts[1];
            }
        }
    }
}
