/*
 * Builds a polyline one segment at a time from left-button press, drag and release gestures on the
 * canvas, and turns it into a polygon when a segment ends on the starting square. mousePressed
 * starts a rubber-band line at the previous end point, and mouseDragged moves its far end with
 * optional Shift angle locking and grid snapping. mouseReleased commits the end point into the SVG
 * element, creating and appending the element on the first committed segment. The fields line,
 * initMark and element carry this state across events; reset clears them, and startTool calls
 * reset again after a polygon is closed.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGStylable;

public class PolyTool extends AbstractTool
{

    protected VectorCanvas canvas;
    /**
     * Rubber-band segment in canvas pixels: the first point is the previous vertex, and the second
     * point follows the pointer during a drag.
     */
    protected Line2D line;
    /**
     * Dirty region for mouseDragged, covering both the old and the new position of the line.
     */
    protected Rectangle2D bounds = new Rectangle2D.Double();
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Stroke stroke;
    protected float strokeWidth = 1f; // pixels
    /**
     * Latest pointer position after constraint and snapping; lastX and lastY keep the value before
     * the latest update, so drags can move the line by the difference.
     */
    private int x;
    private int y;
    private int lastX;
    private int lastY;
    private Rectangle2D initMark; // visualize initial point start
    private int markSize; // pixels
    /**
     * Null until the first segment is committed; after closing, it refers to the polygon that
     * replaced the polyline.
     */
    private SVGElement element; // polyline/polygon

    public PolyTool()
    {
        this.stroke = new BasicStroke(this.strokeWidth);
        this.strokePaint = Color.BLACK;
        this.fillPaint = null;

        markSize = 3;

        reset();
    }

    @Override
    public void paint(Graphics2D g2d)
    {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        if (initMark != null) {
            g2d.fill(initMark);
        }

        // reset always installs a fresh Line2D, so line is never null here; before the first press
        // it is a zero-length line at the origin.
        g2d.draw(line);

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    public void setVectorCanvas(VectorCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void setStrokePaint(Paint strokePaint)
    {
        this.strokePaint = strokePaint;
    }

    public void setFillPaint(Paint fillPaint)
    {
        this.fillPaint = fillPaint;
    }

    public void setStroke(Stroke stroke)
    {
        this.stroke = stroke;
    }

    public void endTool()
    {
        reset();
    }

    public void startTool()
    {
        reset();
        
        this.canvas.getCanvasSelection().setEnabledVisible(false, true, false);
                
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        // The hint tells the user how to close the shape: release on the start square shown by
        // initMark.
        fireMessageReceived(0, "Click and drag to draw polyline. Click on initial point to draw polygon");
    }

    /**
     * Drops the element reference without touching the model, so an already committed polyline
     * stays in the document and the next click starts a new shape.
     */
    private void reset()
    {
        initMark = null;
        line = new Line2D.Float();
        element = null; // this will reset our polyline/polygon
    }

    public void mouseDragged(MouseEvent evt) 
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        lastX = x;
        lastY = y;
        x = evt.getX();
        y = evt.getY();

        // Holding Shift locks the segment to multiples of 45 degrees around its first point;
        // screen y grows downward, so positive angles point below the start. For example, start
        // (0,0) and pointer (10,3) give about 16.7 degrees, so y becomes 0 and the end is (10,0).
        if ((evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
            // constrain drawing to vertical, horizontal, or 45 degrees
            double angle = 0d;
            int startX = (int) line.getX1();
            int startY = (int) line.getY1();
            int dx = x - startX;
            int dy = y - startY;
            angle = Math.atan2((y - startY), (x - startX));
            angle = Math.toDegrees(angle);

            if (angle >= -22.5 && angle < 22.5) {
                // right horizontal
                y = startY;
            } else if (angle >= 22.5 && angle < 67.5) {
                // 45 degrees
                if (angle <= 45.0) {
                    // Up to 45 degrees, dx sets both axes: pointer (10,8) from (0,0) is about 38.7
                    // degrees and becomes (10,10). Above 45 degrees, dy is used instead.
                    x = startX + dx;
                    y = startY + dx;
                } else {
                    x = startX + dy;
                    y = startY + dy;
                }
            } else if (angle >= 67.5 && angle < 112.5) {
                // vertical
                x = startX;
            } else if (angle >= 112.5 && angle < 157.5) {
                // 135 degrees
                if (angle <= 135.0) {
                    // Start (0,0) and pointer (-8,10) give about 128.7 degrees, which is at most
                    // 135, so the end becomes (-10,10).
                    x = startX - dy;
                    y = startY + dy;
                } else {
                    x = startX + dx;
                    y = startY - dx;
                }
            } else if ((angle >= 157.5 && angle <= 180.0) || (angle >= -180 && angle < -157.5)) {
                // left horizontal
                x = startX + dx;
                y = startY;
            } else if (angle >= -157.5 && angle < -112.5) {
                // -135 degrees
                if (angle <= -135.0) {
                    x = startX + dy;
                    y = startY + dy;
                } else {
                    x = startX + dx;
                    y = startY + dx;
                }
            } else if (angle >= -112.5 && angle < -67.5) {
                // vertical
                x = startX;
            } else if (angle >= -67.5 && angle < -22.5) {
                // -45 degrees
                if (angle <= -45.0) {
                    // Start (0,0) and pointer (6,-10) give about -59 degrees, which is at most
                    // -45, so the end becomes (10,-10).
                    x = startX - dy;
                    y = startY + dy;
                } else {
                    x = startX + dx;
                    y = startY - dx;
                }
            }
        }

        // Rounds to the nearest grid line: with a grid size of 10, an x of 27 becomes 10 *
        // round(2.7) = 30, and 24 becomes 20.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            x = gridSize * Math.round((float) x / gridSize);
            y = gridSize * Math.round((float) y / gridSize);
        }

        // Captures the old bounds before the line moves, so the union below repaints where the
        // rubber band was as well as where it is now.
        bounds.setRect(line.getBounds());

        // The end point moves by the change in pointer position instead of being set to it, so it
        // follows the pointer relative to where the drag began.
        line.setLine(line.getX1(), line.getY1(), line.getX2() + x - lastX, line.getY2() + y - lastY);

        bounds = bounds.createUnion(line.getBounds());

        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1, (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }

    public void mousePressed(MouseEvent evt) 
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        lastX = x;
        lastY = y;
        x = evt.getX();
        y = evt.getY();

        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            x = gridSize * Math.round((float) x / gridSize);
            y = gridSize * Math.round((float) y / gridSize);
        }

        // The first press of a shape places the 6x6 start square (markSize 3 on each side of the
        // press point) and a zero-length line. Later presses start the new segment at the previous
        // segment's end.
        if (initMark == null) {
            initMark = new Rectangle2D.Float();
            initMark.setFrameFromCenter(x, y, x - markSize, y - markSize);
            line.setLine(x, y, x, y);
            // no secelection visible
            canvas.getCanvasSelection().setVisible(false, false);
        } else {
            line.setLine(line.getX2(), line.getY2(), x, y);
        }

        canvas.repaint();
    }

    public void mouseReleased(MouseEvent evt) 
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        // A zero-length segment, such as a click on the previous end point without dragging,
        // commits nothing and keeps the current state.
        if (line.getP1().equals(line.getP2())) {
            return;
        }


        // x and y hold the last snapped and constrained position, so closing depends on that
        // point, not the raw release point, falling inside the start square.
        if (initMark.contains(x, y)) {
            if (element == null) {
                // this happen when the on canvas only single point
                return;
            }
            // end of polygon
            DOMUndoManager undoManager = canvas.getUndoManager();
            // The try/finally makes end run even if the conversion throws, so the undo manager is
            // not left inside an open step.
            undoManager.start("Close Poly");
            try {
                convertToPolygon();
            } finally {
                undoManager.end();
            }
            
            // this is the only canvas that will hold our canvas selection
            List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
            selectionList.add(element);
            // After the polygon is selected, startTool clears the state and restores the cursor
            // and hint, so the next click begins a new shape.
            this.canvas.getCanvasSelection().setSelectionList(selectionList);

            // now reset and prepare another polygon
            startTool();

        } else {

            // we are creating a polylined that will create a polygon
            // when user decided to close it by clicking on the initial
            // point
            if (element == null) {
                // On the first committed segment, the element is created and given the segment's
                // start point before it is appended. Only the append is inside the "Draw Poly"
                // undo step.
                element = createSVGElement();
                addPoint((float) line.getX1(), (float) line.getY1());

                CanvasModel model = canvas.getModel();
                DOMUndoManager undoManager = canvas.getUndoManager();
                undoManager.start("Draw Poly");
                try {
                    model.appendChild(element);
                } finally {
                    undoManager.end();
                }
            }

            // Each committed segment adds its end point; line holds canvas pixels, and addPoint
            // converts them to document coordinates.
            addPoint((float) line.getX2(), (float) line.getY2());

            if (element != null) {
                // this is the only canvas that will hold our canvas selection
                List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
                selectionList.add(element);
                this.canvas.getCanvasSelection().setSelectionList(selectionList);
            }

        }
        canvas.refresh();
    }

    /**
     * Creates a detached polyline in the model's document. A Color paint becomes a hex stroke or
     * fill, null becomes "none", and any other Paint leaves that property unset.
     */
    protected SVGElement createSVGElement()
    {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        SVGElement elt = (SVGElement) svgDocument.createElementNS(svgNS, "polyline");
        SVGStylable stylable = (SVGStylable) elt;

        // set our stroke
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        }

        // set our fill
        if (fillPaint != null) {
            if (fillPaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) fillPaint);
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");
        }

        return elt;
    }

    /**
     * Replaces the polyline with a polygon at the same place in the parent. Every attribute is
     * cloned onto the new element before replaceChild, and element is pointed at the polygon so
     * the selection that follows uses it.
     */
    private void convertToPolygon()
    {
        SVGPolylineElement polylineElement = (SVGPolylineElement) element;

        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        SVGPolygonElement polygonElement = (SVGPolygonElement) svgDocument.createElementNS(svgNS, "polygon");

        // make sure we clone all previous attributes
        NamedNodeMap map = polylineElement.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr attr = (Attr) map.item(i);
            polygonElement.setAttributeNode((Attr) attr.cloneNode(true));
        }

        // get polyline parent node and then replace polyline with polygon node
        Node parent = polylineElement.getParentNode();
        parent.replaceChild(polygonElement, polylineElement);

        // new polygon is our new current element
        element = polygonElement;

    }

    /**
     * Appends one vertex to the current polyline or polygon; while no element exists, it returns
     * without effect.
     */
    private void addPoint(float x, float y)
    {
        if (element == null) {
            return; // nothing to add the point to
        }

        SVGPointList svgPointList = null;
        if (element instanceof SVGPolylineElement) {
            svgPointList = ((SVGPolylineElement) element).getPoints();
        } else {
            svgPointList = ((SVGPolygonElement) element).getPoints();
        }

        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();

        SVGSVGElement svgElement = svgDocument.getRootElement();

        double[] srcPts = new double[2];
        double[] dstPts = new double[2];
        srcPts[0] = x;
        srcPts[1] = y;
        // convert back to stored coordinate space
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
            // this should never happen
        }
        at.transform(srcPts, 0, dstPts, 0, 1); // transform our canvas point into a new point

        // The point object comes from the root svg element and is then appended to the current
        // element's own point list.
        SVGPoint svgPoint = svgElement.createSVGPoint();
        svgPoint.setX((float) dstPts[0]);
        svgPoint.setY((float) dstPts[1]);
        
        svgPointList.appendItem(svgPoint);
    }
}
