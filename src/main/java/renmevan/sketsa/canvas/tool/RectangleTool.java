package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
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
 * RectangleTool is the concrete implementation of ToolInterface.
 * RectangleTool provides a rectangle creation; Shift makes a square.
 *
 * @see Rectangle2D
 */
public class RectangleTool extends AbstractTool  {

    private VectorCanvas canvas;
    private Rectangle2D rect = new Rectangle2D.Double();
    private Rectangle2D bounds = new Rectangle2D.Double();
    private Paint strokePaint;
    private Paint fillPaint;
    private Stroke stroke;
    /** Only used to build the default stroke, as in EllipseTool. */
    private float strokeWidth = 1.0f;
    /**
     * Canvas pixels. The start is the grid-snapped press point, and the end is the last drag
     * position after the square constraint and snapping.
     */
    private int newX, newY, startX, startY;

    public RectangleTool() {
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        // A null fill skips the fill in the preview and writes fill="none" to the SVG.
        fillPaint = null;
    }

    /**
     * Paint
     * @param g2d Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // The fill is previewed only when a fill paint is set, matching fill="none" in the written
        // SVG.
        if (fillPaint != null) {
            g2d.setPaint(fillPaint);
            g2d.fill(rect);
        }
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        g2d.draw(rect);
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
        // The negative size makes the rectangle empty, so nothing shows until the next press.
        rect.setRect(-1, -1, -1, -1);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw Rectangle");
    }

    /**
     * Updates the rectangle from the start and current corners
     */
    protected void updateRect() {
        // setFrameFromDiagonal normalises the corners, so dragging in any direction gives a
        // positive size: a start at (50, 40) and an end at (20, 10) give x 20, y 10, width 30 and
        // height 30.
        rect.setFrameFromDiagonal(startX, startY, newX, newY);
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
            // Rounds to the nearest grid line: with gridSize 10, an x of 47 becomes 50 and an x of
            // 44 becomes 40.
            startX = gridSize * Math.round((float) startX / gridSize);
            startY = gridSize * Math.round((float) startY / gridSize);
        }
        // The end starts equal to the start so that a click without a drag leaves an empty
        // rectangle on release.
        newX = startX;
        newY = startY;
        rect.setRect(startX, startY, 0, 0);
        canvas.repaint();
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
        // Like EllipseTool, the last drag position is used; a click or a flat drag creates nothing.
        updateRect();
        if (rect.isEmpty()) {
            return;
        }
        SVGElement element = createSVGElement();
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The append is one undo step, and the step is closed in finally even if the append
        // throws.
        undoManager.start("Insert Rectangle");
        try {
            canvas.getModel().appendChild(element);
        } finally {
            undoManager.end();
        }

        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);

        // Empties the preview rectangle again; the new element stays selected.
        startTool();  //prepare for another new rectangle
        canvas.refresh();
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

        // do constrain proportion
        if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            // The square's side is the longer offset, and each axis keeps its sign: dx 30 and dy
            // -10 give (startX + 30, startY - 30).
            int dx = newX - startX;
            int dy = newY - startY;
            int d = Math.max(Math.abs(dx), Math.abs(dy));
            newX = startX + (dx < 0 ? -d : d);
            newY = startY + (dy < 0 ? -d : d);
        }
        // The square constraint is applied first and the result is snapped to the grid afterwards.
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }

        // The union of the old and new rectangle bounds is repainted, so the area the rectangle
        // just left is cleared.
        bounds.setRect(rect.getBounds());
        updateRect();
        bounds = bounds.createUnion(rect.getBounds());
        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1, (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }

    /**
     * Translate into SVG element
     * @return SVG element
     */
    protected SVGElement createSVGElement() {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        String svgNS = "http://www.w3.org/2000/svg";
        SVGElement element = (SVGElement) svgDocument.createElementNS(svgNS, "rect");

        // Both corners go through the inverse canvas transformation; the size is their difference,
        // so a translation in the transform does not leak into width and height.
        double[] pts = {rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMaxY()};
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the non inverted transform
        }
        // Transforms both corners in place: pts holds min x, min y, max x, max y.
        at.transform(pts, 0, pts, 0, 2);

        element.setAttributeNS(null, "x", Float.toString((float) pts[0]));
        element.setAttributeNS(null, "y", Float.toString((float) pts[1]));
        element.setAttributeNS(null, "width", Float.toString((float) (pts[2] - pts[0])));
        element.setAttributeNS(null, "height", Float.toString((float) (pts[3] - pts[1])));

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
}
