package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

/**
 * Freeform selection: selects the elements (children of the root, so groups as a whole) whose
 * outline lies inside the drawn loop. A click selects the topmost element under the pointer,
 * Shift adds to the selection.
 */
public class LassoTool extends AbstractSelectionTool {
    private VectorCanvas canvas;
    /** The loop in canvas pixels. */
    private GeneralPath path = new GeneralPath();

    /**
     * Paints the loop.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        // The caller's paint and stroke are saved and put back afterwards so the painting that
        // follows this tool is unaffected.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        g2d.setStroke(canvas.getCanvasSelection().getStroke());
        g2d.draw(path);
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
        canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        if (canvas.getCursor() != cursor) {
            canvas.setCursor(cursor);
        }
        // Drops any loop left from an earlier use so it is not painted when the tool becomes
        // active again.
        path.reset();
        fireMessageReceived(0, "Draw freeform selection. Press escape to clear selection");
        canvas.repaint();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        path.reset();
        path.moveTo(evt.getX(), evt.getY());
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        // A path with no current point means the press was not a left press, so drags that began
        // some other way are ignored.
        if (!SwingUtilities.isLeftMouseButton(evt) || path.getCurrentPoint() == null) return;
        path.lineTo(evt.getX(), evt.getY());
        Rectangle r = path.getBounds();
        // Only the loop's area is repainted, with one pixel of margin around its integer bounds.
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt) || path.getCurrentPoint() == null) return;
        path.closePath();
        Cursor prevCursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        List<SVGElement> list = new ArrayList<SVGElement>();
        try {
            // A press without a drag leaves only the moveTo, so the bounds are empty. A perfectly
            // horizontal or vertical drag also has zero area and is treated as a click at the
            // release point.
            if (path.getBounds2D().isEmpty()) {
                // a click keeps only the topmost element
                List<SVGElement> hits = CanvasUtilities.getSVGElementAt(canvas, evt.getPoint(), false);
                if (!hits.isEmpty()) list.add(hits.get(0));
            } else {
                // the query tests only the loop's bounding box, so the outlines are checked here
                for (SVGElement elt : CanvasUtilities.getSVGElementAt(canvas, path, false)) {
                    List<Shape> outlines = createOutlines(canvas, Collections.singletonList(elt));
                    // An element is kept only when the bounding box of its first outline lies
                    // entirely inside the loop; touching the loop is not enough.
                    if (!outlines.isEmpty() && path.contains(outlines.get(0).getBounds2D())) {
                        list.add(elt);
                    }
                }
            }
            // With Shift, the current selection list is extended in place, skipping elements
            // already in it, and is then passed back as the new selection.
            if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
                List<SVGElement> oldList = canvas.getCanvasSelection().getSelectionList();
                if (oldList != null) {
                    for (SVGElement elt : list) {
                        if (!oldList.contains(elt)) oldList.add(elt);
                    }
                    list = oldList;
                }
            }
        } finally {
            // Runs even if the query throws, so the loop and the cursor never stay behind; the
            // selection is left unchanged in that case.
            path.reset();
            canvas.setCursor(prevCursor);
        }
        canvas.getCanvasSelection().setSelectionList(list);
        canvas.repaint();
    }
}
