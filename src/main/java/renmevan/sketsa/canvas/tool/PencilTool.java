/*
 * Records a freehand stroke as a Java2D path in canvas pixel coordinates while the left mouse
 * button is held, and draws it as live feedback in paint. On release it turns the stroke into an
 * SVG path element in the canvas model. The release handler runs a fixed chain: simplify reduces
 * the sampled points, and convertToCurve maps them into the stored coordinate space as cubic
 * segments. createSVGElement then reads the resulting path field to build the element. The path
 * and initMark fields are shared between the mouse handlers and paint, and reset clears both
 * between strokes and when the tool starts or ends.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.GeomUtilities;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegClosePath;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGStylable;

public class PencilTool extends AbstractTool
{

    /**
     * Set through setVectorCanvas; startTool and the mouse handlers dereference it, so it must be
     * set before the tool is started or receives events.
     */
    protected VectorCanvas canvas;
    /**
     * Only a Color is written to the created element, as a hex value; null writes stroke none, and
     * any other Paint type writes no stroke property at all.
     */
    protected Paint strokePaint;
    /**
     * Same rule as strokePaint: null gives fill none on the created element, a Color gives its hex
     * value, and other Paint types leave fill unset.
     */
    protected Paint fillPaint;
    protected Stroke stroke;
    /**
     * Used only to build the default BasicStroke in the constructor; changing it later does not
     * change stroke.
     */
    protected float strokeWidth = 1f; // pixels
    /**
     * Small square around the first press point of a stroke; releasing inside it closes the
     * outline. Null until the first press after a reset.
     */
    private Rectangle2D initMark; // visualize initial point start
    private int markSize; // pixels
    /**
     * Freehand points in canvas pixels while drawing; replaced by the curved, document-space path
     * during release and then emptied by reset.
     */
    private GeneralPath path;

    public PencilTool()
    {
        this.stroke = new BasicStroke(this.strokeWidth);
        this.strokePaint = Color.BLACK;
        this.fillPaint = null;

        // Created once here; reset empties this same object instead of allocating a new one, until
        // mouseReleased swaps in the converted path.
        path = new GeneralPath();

        markSize = 3;

        reset();
    }

    /**
     * Draws the start mark and the in-progress stroke with the tool's own paint and stroke, then
     * restores the caller's settings so later painting on the same Graphics2D is unaffected.
     */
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
        g2d.draw(path);

        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    @Override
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

        fireMessageReceived(0, "Draw freeform path");
    }

    /**
     * Clears the in-progress stroke; called on construction, start, end and after each completed
     * or discarded stroke, so the next press creates a new start mark.
     */
    private void reset()
    {
        initMark = null;

        path.reset();
    }

    public void mouseDragged(MouseEvent evt) 
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        Rectangle r;

        // Each drag event adds one straight segment to the pointer position, so how densely the
        // stroke is sampled follows the rate of drag events.
        path.lineTo(evt.getX(), evt.getY());

        // Repaints the bounds of the whole stroke padded by one pixel per side; bounds at (10,20)
        // with size 30x5 repaint (9,19) with size 32x7.
        r = path.getBounds(); // rectangle repaint dirty region
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
    }

    public void mousePressed(MouseEvent evt) 
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        // The mark is made only on the first press of a stroke; with markSize 3, a press at
        // (100,50) gives the square from (97,47) to (103,53).
        if (initMark == null) {
            initMark = new Rectangle2D.Float();
            initMark.setFrameFromCenter(evt.getX(), evt.getY(), evt.getX() - markSize, evt.getY() - markSize);
        }

        path.moveTo(evt.getX(), evt.getY());

        canvas.repaint();
    }

    public void mouseReleased(MouseEvent evt) 
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        // A click without drag, or a purely straight horizontal or vertical stroke, has empty
        // bounds and creates nothing; the path is reset in that case.
        if (path.getBounds2D().isEmpty()) {
            reset();
            canvas.repaint();
            return; // we don't want invisible element
        }
        // Ending the drag inside the start square closes the outline; simplify later keeps that as
        // a closing segment.
        if (initMark.contains(evt.getPoint())) {
            path.closePath();
        }

        // simplify path
        GeneralPath gp0 = simplify(path);
        // conver to curve
        path = convertToCurve(gp0);

        CanvasModel model = canvas.getModel();
        // createSVGElement reads the path field, so it must run after the field has been replaced
        // with the converted path above.
        SVGElement element = createSVGElement();

        DOMUndoManager undoManager = canvas.getUndoManager();
        // Only the append sits between start and end, which records adding the element as one
        // undoable step named "Draw Freeform".
        undoManager.start("Draw Freeform");
        model.appendChild(element);
        undoManager.end();

        // set selectionList to a new shape
        // even though we store it into the canvas's model
        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);

        // The element already holds its own segment list built from the path, so clearing the
        // field here only readies the tool for the next stroke.
        reset();
        canvas.refresh();
    }

    /**
     * Builds a detached SVG path in the model's document, styled from the current paints, with one
     * segment for each move, close or cubic segment of path. Other segment kinds are skipped;
     * convertToCurve produces only these three.
     */
    private SVGElement createSVGElement()
    {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        // create path
        SVGElement element = (SVGElement) svgDocument.createElementNS(svgNS, "path");
        SVGStylable stylable = (SVGStylable) element;

        // set our pencil stroke
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        }

        // set our pencil fill
        if (fillPaint != null) {
            if (fillPaint instanceof Color) {
                String str = ColorConvertion.toHexString((Color) fillPaint);
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");
        }

        PathIterator pi = path.getPathIterator(null);
        float[] coords = new float[6];
        SVGPathElement pathElement = (SVGPathElement) element;

        while (!pi.isDone()) {
            int segment = pi.currentSegment(coords);

            if (segment == PathIterator.SEG_MOVETO) { //0
                SVGPathSegMovetoAbs svgMoveTo = pathElement.createSVGPathSegMovetoAbs(coords[0], coords[1]);
                pathElement.getPathSegList().appendItem(svgMoveTo);
            } else if (segment == PathIterator.SEG_CLOSE) { //4
                SVGPathSegClosePath svgClosePath = pathElement.createSVGPathSegClosePath();
                pathElement.getPathSegList().appendItem(svgClosePath);
            } else if (segment == PathIterator.SEG_CUBICTO) { //3
                // The SVG DOM factory takes the end point first and then the two control points,
                // while PathIterator stores the end point last, in coords[4] and coords[5].
                SVGPathSegCurvetoCubicAbs svgCubic = pathElement.createSVGPathSegCurvetoCubicAbs(coords[4], coords[5], coords[0], coords[1], coords[2], coords[3]);
                pathElement.getPathSegList().appendItem(svgCubic);
            } // we don't use the rest of PathIterator type

            pi.next();
        }

        return element;
    }

    /**
     * Collects the end point of every segment into a list and lets GeomUtilities.simplify reduce
     * it with a tolerance of 2.0. It then rebuilds a path of straight lines from the reduced
     * points.
     */
    private GeneralPath simplify(GeneralPath path)
    {
        List<Point2D> pointList = new ArrayList<Point2D>();
        List<Point2D> simplifyList = new ArrayList<Point2D>();

        PathIterator pi = path.getPathIterator(null);
        float[] coords = new float[6];

        while (!pi.isDone()) {
            int segment = pi.currentSegment(coords);

            if (segment == PathIterator.SEG_MOVETO) { //0
                pointList.add(new Point2D.Float(coords[0], coords[1]));
            } else if (segment == PathIterator.SEG_CLOSE) { //4
                // A close adds a copy of the first point, which is what later makes the end point
                // equal the start.
                Point2D p = pointList.get(0); // get first point
                pointList.add((Point2D) p.clone());
            } else if (segment == PathIterator.SEG_LINETO) {
                pointList.add(new Point2D.Float(coords[0], coords[1]));
            } else if (segment == PathIterator.SEG_QUADTO) {
                pointList.add(new Point2D.Float(coords[2], coords[3]));
            } else if (segment == PathIterator.SEG_CUBICTO) { //3
                pointList.add(new Point2D.Float(coords[4], coords[5]));
            }

            pi.next();
        }

        double tolerance = 2.0;
        GeomUtilities.simplify(tolerance, pointList, simplifyList);

        GeneralPath newPath = new GeneralPath();
        // The reduced list must hold at least one point; release only reaches this code when the
        // stroke has non-empty bounds.
        Point2D start = simplifyList.get(0);
        newPath.moveTo((float) start.getX(), (float) start.getY());
        
        for (int i = 1; i < simplifyList.size() - 1; i++) {
            Point2D point = simplifyList.get(i);
            newPath.lineTo((float) point.getX(), (float) point.getY());
        }
        
        // add the end
        Point2D end = simplifyList.get(simplifyList.size() - 1);
        // A closed stroke ends on a copy of its first point, so equal endpoints become a closePath
        // instead of a zero-length line back to the start.
        if (end.equals(start)) {
            newPath.closePath();
        } else {
            newPath.lineTo((float) end.getX(), (float) end.getY());
        }

        return newPath;
    }

    /**
     * Maps every point of the simplified path through the inverse of the canvas transform, so the
     * stored path does not depend on the current view. It also turns each line segment into a
     * cubic.
     */
    private GeneralPath convertToCurve(GeneralPath path)
    {
        GeneralPath newPath = new GeneralPath();
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
        }

        PathIterator pi = path.getPathIterator(null);
        float[] tempCoords = new float[6]; // may cover MOVETO, LINETO, QUADTO and CUBICTO
        float[] coords = new float[6]; // may cover MOVETO, LINETO, QUADTO and CUBICTO


        // A line becomes a cubic whose control points both sit on its end point, so it still draws
        // straight while the SVG receives only move, cubic and close segments.
        while (!pi.isDone()) {
            int segment = pi.currentSegment(tempCoords);

            // Transforms three point pairs every time to cover the widest segment kind; move and
            // line segments use only the first pair.
            at.transform(tempCoords, 0, coords, 0, 3); // transform our tempCoords back into the stored coordinate space

            if (segment == PathIterator.SEG_MOVETO) { //0
                newPath.moveTo(coords[0], coords[1]);
            } else if (segment == PathIterator.SEG_CLOSE) { //4
                newPath.closePath();
            } else if (segment == PathIterator.SEG_LINETO) {
                // convert it the line to a curve
                newPath.curveTo(coords[0], coords[1], coords[0], coords[1], coords[0], coords[1]);
            }
            pi.next();
        }

        return newPath;
    }
}
