package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGElement;

/** Scale tool using Transform Matrix: drag one of the eight border handles to scale the selection
 * about the opposite side, as the resize tool does, but the result is written as a transform
 * matrix instead of new geometry. Shift scales both axes alike.
 */
public class ScaleTool extends AbstractTool {
    /** Resize cursors of the handles 1 to 9 (5, the centre, is not a handle). */
    private static final int[] CURSORS = {Cursor.NW_RESIZE_CURSOR, Cursor.N_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR,
        Cursor.W_RESIZE_CURSOR, Cursor.DEFAULT_CURSOR, Cursor.E_RESIZE_CURSOR,
        Cursor.SW_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR};

    private VectorCanvas canvas;
    private Stroke stroke = new BasicStroke(1);

    /** Mouse positions in canvas pixels: the dragged edge at press time, and the latest drag. */
    private int startX, startY, newX, newY;
    private boolean constraint = false;

    private List<SVGElement> selectionList = new ArrayList<SVGElement>();
    private List<Shape> outlineList = new ArrayList<Shape>();
    private List<Shape> newOutlineList = new ArrayList<Shape>();

    /** True from a press on a handle until the release. */
    private boolean scaling = false;
    /** The handle under the pointer (1..9 row by row, without 5) or -1, set by mouseMoved. */
    private int direction = -1;

    /** Paints the scaled outlines while scaling, otherwise the border and its eight handles.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        if (scaling) {
            g2d.setStroke(stroke);
            for (Shape shape : newOutlineList) {
                g2d.draw(shape);
            }
        } else {
            g2d.setStroke(canvas.getCanvasSelection().getStroke());
            Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();
            g2d.draw(border.get("0"));
            for (int i = 1; i <= 9; i++) {
                if (i != 5) g2d.fill(border.get(Integer.toString(i)));
            }
        }
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Set the VectorCanvas for this tool
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /** Called when this tool become active */
    @Override
    public void startTool() {
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        scaling = false;
        canvas.repaint();
        fireMessageReceived(0, "Drag to scale selection using Transform Matrix");
    }

    /** Called when this tool is no longer active */
    @Override
    public void endTool() {
        selectionList.clear();
        outlineList.clear();
        newOutlineList.clear();
    }

    /**
     * Creates the scale that maps the selection bounds onto the bounds the pointer gives, about
     * the side or corner opposite the handle; with Shift both factors are equal, and an edge
     * handle then scales the other axis about the centre (the rules of DefaultResizeTool).
     * @return AffineTransform in canvas pixels
     */
    protected AffineTransform createTransform() {
        Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();
        // a zero extent (a horizontal or vertical line) counts as 1 to avoid dividing by zero
        double w = (r.getWidth() == 0) ? 1 : r.getWidth();
        double h = (r.getHeight() == 0) ? 1 : r.getHeight();
        // Maps the handle number to a grid position: 1 is top-left (col 0, row 0), 3 is top-right,
        // and 8 is bottom middle (col 1, row 2). A middle column or row leaves that axis at factor
        // 1.
        int col = (direction - 1) % 3;
        int row = (direction - 1) / 3;
        double ax = r.getCenterX(), ay = r.getCenterY();
        double sx = 1, sy = 1;
        if (col == 0) {
            // A left handle scales about the right edge, and the factor grows as the pointer moves
            // left. Example: w 100 and a drag 20 to the left give (100 + 20) / 100 = 1.2. Dragging
            // past the right edge makes the factor negative, which is a flip.
            ax = r.getX() + r.getWidth();
            sx = (w - (newX - startX)) / w;
        } else if (col == 2) {
            ax = r.getX();
            sx = (w + (newX - startX)) / w;
        }
        if (row == 0) {
            ay = r.getY() + r.getHeight();
            sy = (h - (newY - startY)) / h;
        } else if (row == 2) {
            ay = r.getY();
            sy = (h + (newY - startY)) / h;
        }
        if (constraint) {
            if (col == 1) {
                sx = sy;
            } else if (row == 1) {
                sy = sx;
            } else {
                // a flip on y wins over a positive x factor
                if (sx >= 0 && sy < 0) sx = sy;
                // Corners use one factor for both axes. Example: sx 1.2 with sy -0.5 gives -0.5 on
                // both; otherwise sx is used.
                sy = sx;
            }
        }
        AffineTransform at = new AffineTransform();
        // Scales about (ax, ay): points move to the anchor, are scaled, then move back, so the
        // anchor stays put. Example: anchor x 10 and sx 2 map x 60 to 110.
        at.translate(ax, ay);
        at.scale(sx, sy);
        at.translate(-ax, -ay);
        return at;
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();
        direction = -1;
        // Handles are tested from 1 upward and the first hit wins, so when handles overlap on a
        // small selection the lower number is taken.
        for (int i = 1; i <= 9 && direction < 0; i++) {
            if (i != 5 && border.get(Integer.toString(i)).contains(evt.getX(), evt.getY())) {
                direction = i;
            }
        }
        canvas.setCursor(Cursor.getPredefinedCursor(direction < 0 ? Cursor.DEFAULT_CURSOR : CURSORS[direction - 1]));
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        outlineList.clear();
        newOutlineList.clear();
        // Only a press over a handle, as the last mouseMoved found, begins scaling.
        scaling = direction > 0;
        if (!scaling) return;
        // the start sits exactly on the edge or corner the handle controls
        Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();
        // The start is the controlled edge rather than the press point, so from the first drag
        // that edge lands on the pointer, or on its grid line. Example: x 10, width 100 and handle
        // 3 (col 2) give 10 + 100 * 2 / 2 = 110. The cast truncates.
        startX = (int) (r.getX() + r.getWidth() * ((direction - 1) % 3) / 2);
        startY = (int) (r.getY() + r.getHeight() * ((direction - 1) / 3) / 2);
        newX = startX;
        newY = startY;
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        outlineList = createOutlines(canvas, selectionList);
        canvas.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        newX = evt.getX();
        newY = evt.getY();
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            // Snaps to the nearest grid line; the float division keeps the fraction for rounding.
            // Example: grid 10 and x 37 give round(3.7) = 4, so 40.
            newX = gridSize * Math.round((float) newX / gridSize);
            newY = gridSize * Math.round((float) newY / gridSize);
        }
        // Shift is read on every drag, and the release uses the value from the last drag.
        constraint = (evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
        if (scaling && !selectionList.isEmpty()) {
            newOutlineList.clear();
            AffineTransform at = createTransform();
            // Built from the press-time outlines each time, so successive drags do not add up.
            for (Shape shape : outlineList) {
                newOutlineList.add(at.createTransformedShape(shape));
            }
            canvas.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        outlineList.clear();
        newOutlineList.clear();
        if (!scaling) return;

        Cursor prevCursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Transform scale selections");
        try {
            // The bounds have not changed yet, so this is the transform of the last preview. A
            // release on the start writes nothing.
            if (!selectionList.isEmpty() && (newX != startX || newY != startY)) {
                transformElements(canvas, selectionList, createTransform());
            }
            canvas.refresh();
        } finally {
            // Runs even if the transform fails, so the undo group is always closed and the tool
            // returns to idle.
            undoManager.end();
            canvas.getCanvasSelection().updateBorder();
            scaling = false;
            selectionList.clear();
            canvas.setCursor(prevCursor);
            canvas.repaint();
        }
    }
}
