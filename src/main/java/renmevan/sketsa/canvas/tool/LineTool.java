package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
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

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * LineTool is the concrete implementation of ToolInterface.
 * LineTool creates a line element from a drag; Shift keeps it horizontal, vertical or at 45 degrees.
 *
 * @see Line2D
 */
public class LineTool extends AbstractTool  {

    private VectorCanvas canvas;
    private Line2D line = new Line2D.Double();
    private Rectangle2D bounds = new Rectangle2D.Double();
    private Paint strokePaint;
    private Paint fillPaint;
    private Stroke stroke;
    /** Only used to build the default stroke, as in EllipseTool. */
    private float strokeWidth = 1.0f;
    /**
     * Canvas pixels. The start is the grid-snapped press point, and the end is the last drag
     * position after the Shift constraint and snapping.
     */
    private int newX, newY, startX, startY;

    public LineTool() {
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        // A line has no inside; the fill is written as "none" unless set.
        fillPaint = null;
    }

    /**
     * Paint
     * @param g2d Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        // The caller's paint and stroke are saved and put back afterwards.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        g2d.draw(line);
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Set the VectorCanvas for this tool
     * @param canvas the VectorCanvas
     */
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Set the stroke paint
     * @param strokePaint the stroke paint
     */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    /**
     * Set the fill paint
     * @param fillPaint the fill paint
     */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    /**
     * Set the stroke
     * @param stroke the Stroke
     */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    /**
     * Start Tool
     */
    @Override
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(false, true, false);
        // An off-canvas zero-length line shows nothing until the next press.
        line.setLine(-10, -10, -10, -10);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw Line");
    }

    /**
     * Invoked when the mouse button has been pressed on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        startX = evt.getX();
        startY = evt.getY();
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            // Rounds to the nearest grid line. The float division keeps the rounding from
            // truncating: with gridSize 10, an x of 47 gives 4.7, which rounds to 5, so x becomes
            // 50.
            startX = gridSize * Math.round((float) startX / gridSize);
            startY = gridSize * Math.round((float) startY / gridSize);
        }
        // The end starts equal to the start so that a click without a drag is detected on release
        // and creates nothing.
        newX = startX;
        newY = startY;
        line.setLine(startX, startY, startX, startY);
        canvas.repaint();
    }

    /**
     * Invoked when a mouse button is pressed on a component and then dragged.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        newX = evt.getX();
        newY = evt.getY();
        // The angle is constrained first and the result is snapped to the grid afterwards.
        if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            Point p = constrainAngle(startX, startY, newX, newY);
            newX = p.x;
            newY = p.y;
        }
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }
        // The union of the old and new line bounds is repainted, so the area the line just left is
        // cleared as well.
        bounds.setRect(line.getBounds());
        line.setLine(startX, startY, newX, newY);
        bounds = bounds.createUnion(line.getBounds());
        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1, (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }

    /**
     * Invoked when a mouse button has been released on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        // Like EllipseTool, the end point is the last drag position; a click draws nothing.
        if (newX == startX && newY == startY) {
            return;
        }
        SVGElement element = createSVGElement();
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The append is one undo step, and the step is closed in finally even if the append
        // throws.
        undoManager.start("Insert Line");
        try {
            canvas.getModel().appendChild(element);
        } finally {
            undoManager.end();
        }

        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);

        // Moves the preview line off the canvas again; the new element stays selected.
        startTool();  //prepare for another new line
        canvas.refresh();
    }

    /**
     * Translate into SVG element
     * @return SVG element
     */
    protected SVGElement createSVGElement() {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        SVGElement element = (SVGElement) svgDocument.createElementNS(svgNS, "line");

        // The end points are in canvas pixels and are mapped back into document coordinates before
        // they are written as attributes.
        double[] pts = {startX, startY, newX, newY};
        // both end points go through the inverse canvas transformation
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the non inverted transform
        }
        // Transforms both points in place: pts holds x1, y1, x2, y2.
        at.transform(pts, 0, pts, 0, 2);

        element.setAttributeNS(null, "x1", Float.toString((float) pts[0]));
        element.setAttributeNS(null, "y1", Float.toString((float) pts[1]));
        element.setAttributeNS(null, "x2", Float.toString((float) pts[2]));
        element.setAttributeNS(null, "y2", Float.toString((float) pts[3]));

        SVGStylable stylable = (SVGStylable) element;
        // A paint that is not a Color writes no stroke property at all; only a null paint writes
        // "none".
        if (strokePaint != null) {
            if (strokePaint instanceof Color) { // here we only support Color type paint
                DOMUtilities.updateProperty(stylable, null, "stroke", ColorConvertion.toHexString((Color) strokePaint));
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        }
        if (fillPaint != null) {
            if (fillPaint instanceof Color) {
                DOMUtilities.updateProperty(stylable, null, "fill", ColorConvertion.toHexString((Color) fillPaint));
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");
        }
        return element;
    }

    /**
     * Constrains (x, y) to the nearest horizontal, vertical or 45 degree direction from
     * (startX, startY), with the same sectors as PolyTool: a diagonal takes the longer of the two
     * offsets on both axes.
     */
    static Point constrainAngle(int startX, int startY, int x, int y) {
        int dx = x - startX;
        int dy = y - startY;
        // 45 degree sectors centred on 0, 45, 90, ...; y grows downward
        long sector = Math.round(Math.toDegrees(Math.atan2(dy, dx)) / 45.0);
        // Sectors -4, 0 and 4 are horizontal, -2 and 2 are vertical, and the odd sectors are
        // diagonals. Java's remainder keeps the sign, but all of these sectors give 0.
        if (sector % 4 == 0) {
            return new Point(x, startY);
        } else if (sector % 2 == 0) {
            return new Point(startX, y);
        }
        // The diagonal uses the longer offset on both axes and keeps each axis's sign: dx 30 and
        // dy -20 give d 30, so the result is (startX + 30, startY - 30).
        int d = Math.max(Math.abs(dx), Math.abs(dy));
        return new Point(startX + (dx < 0 ? -d : d), startY + (dy < 0 ? -d : d));
    }
}
