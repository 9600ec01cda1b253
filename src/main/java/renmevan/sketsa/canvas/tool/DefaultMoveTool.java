package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.w3c.dom.svg.SVGElement;

/**
 * Moves the selection by a drag inside the selection box. The canvas selection installs it for
 * that one drag and it hands back to the previous tool on release. Shift keeps the move
 * horizontal or vertical.
 */
public class DefaultMoveTool extends AbstractTool implements MoveTool {
    /**
     * This must be set before startTool, paint or any mouse event, because they use it without a
     * null check.
     */
    private VectorCanvas canvas;
    private Stroke stroke = new BasicStroke(1.0f);
    private int startX, startY;
    /** The offset since the press, in canvas pixels. */
    private int tx, ty;
    private List<SVGElement> selectionList = new ArrayList<SVGElement>();
    /** Outlines in canvas pixels at press time, and moved by the current offset. */
    private List<Shape> outlineList = new ArrayList<Shape>();
    private List<Shape> newOutlineList = new ArrayList<Shape>();
    /** Area last covered by the moved outlines. */
    private Rectangle2D bounds;

    /**
     * Paints the bounds of the moved outlines with the selection stroke, and each outline.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        if (!newOutlineList.isEmpty()) {
            g2d.setStroke(canvas.getCanvasSelection().getStroke());
            g2d.draw(GeomUtilities.getBounds2D(newOutlineList));
        }
        g2d.setStroke(stroke);
        for (Shape shape : newOutlineList) {
            g2d.draw(shape);
        }
        // The graphics state is restored so that later painting is not drawn with this stroke.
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
        fireMessageReceived(0, "Drag to move selection");
    }

    /** Called when this tool is no longer active */
    @Override
    public void endTool() {
        selectionList.clear();
        outlineList.clear();
        newOutlineList.clear();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        startX = evt.getX();
        startY = evt.getY();
        tx = 0;
        ty = 0;
        newOutlineList.clear();
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        // Outlines are taken once at the press, and each drag translates these originals, so
        // offsets do not build up from one drag to the next.
        outlineList = createOutlines(canvas, selectionList);
        bounds = GeomUtilities.getBounds2D(outlineList);
        // The selection box is hidden while the outlines stand in for it.
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        canvas.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        // Nothing is done when the press captured no outlines, for example with an empty
        // selection.
        if (outlineList.isEmpty()) return;
        tx = evt.getX() - startX;
        ty = evt.getY() - startY;

        // as TranslateTool: the selection's left and top edges land on the grid
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();
            // Example: with gridSize 10, a drag of tx 23 and the selection's x at 47,
            // round(2.3)·10 = 20 and 47 % 10 = 7, so tx = 13 and the left edge lands on 60.
            tx = Math.round((float) tx / gridSize) * gridSize - (int) Math.round(r.getX() % gridSize);
            ty = Math.round((float) ty / gridSize) * gridSize - (int) Math.round(r.getY() % gridSize);
        }
        if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            // The axis is chosen from the raw pointer offset, not from the snapped one.
            if (Math.abs(evt.getX() - startX) >= Math.abs(evt.getY() - startY)) {
                ty = 0;
            } else {
                tx = 0;
            }
        }

        AffineTransform at = AffineTransform.getTranslateInstance(tx, ty);
        newOutlineList.clear();
        for (Shape shape : outlineList) {
            newOutlineList.add(at.createTransformedShape(shape));
        }
        Rectangle2D newBounds = GeomUtilities.getBounds2D(newOutlineList);
        // The repaint covers both the old and the new area, so the outlines from the previous drag
        // are erased. The one-pixel margin makes room for the stroke.
        Rectangle2D.union(bounds, newBounds, bounds);
        Rectangle r = bounds.getBounds();
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
        bounds = newBounds;
    }

    /**
     * Writes the move as one undo step (nothing for a click without a move), then shows the
     * selection again and returns to the previous tool.
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        // This must be worked out before outlineList is cleared below.
        boolean moved = !outlineList.isEmpty() && (tx != 0 || ty != 0);
        outlineList.clear();
        newOutlineList.clear();
        if (moved) {
            Cursor prevCursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DOMUndoManager undoManager = canvas.getUndoManager();
            undoManager.start("Move selections");
            // The finally block makes sure the undo step is always closed and the cursor restored,
            // even if the transform fails.
            try {
                transformElements(canvas, selectionList, AffineTransform.getTranslateInstance(tx, ty));
                canvas.refresh();
            } finally {
                undoManager.end();
                canvas.setCursor(prevCursor);
            }
        }
        selectionList.clear();
        canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        canvas.getCanvasSelection().updateBorder();
        // The tool is switched last, after the selection box shows the moved elements.
        canvas.setTool(canvas.getPreviousTool());
    }
}
