package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

/**
 * The selection tool. A click selects the topmost element under the pointer, a drag selects every
 * element the rectangle touches, and Shift adds to the selection. Only children of the root are
 * picked, so a group is selected as a whole. The selection box hands presses on it to the move and
 * resize tools.
 */
public class DefaultSelectionTool extends AbstractSelectionTool {
    protected VectorCanvas canvas;
    /** The rubber band in canvas pixels, and the area last repainted for it. */
    protected Rectangle2D rect, bounds;
    protected int startX, startY, newX, newY;

    /** Creates the tool with an empty rubber band and the default cursor. */
    public DefaultSelectionTool() {
        rect = new Rectangle2D.Double();
        bounds = new Rectangle2D.Double();
    }

    /**
     * Paints the rubber band.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        g2d.setStroke(canvas.getCanvasSelection().getStroke());
        g2d.draw(rect);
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

    /** Enables the selection box and its handles and clears the rubber band. */
    @Override
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true, true);
        // The cursor is set only when it differs from the current one.
        if (canvas.getCursor() != cursor) {
            canvas.setCursor(cursor);
        }
        // This clears any band left over from the tool's last use.
        rect.setRect(0, 0, 0, 0);
        fireMessageReceived(0, "Draw rectangular selection. Press escape to clear selection");
        canvas.repaint();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        startX = evt.getX();
        startY = evt.getY();
        newX = startX;
        newY = startY;
        // The band starts with zero size, and a release without any motion leaves it empty, which
        // marks the release as a click.
        rect.setRect(startX, startY, 0, 0);
        canvas.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        newX = evt.getX();
        newY = evt.getY();
        // The old band's area is taken before the update, so the repaint also erases the previous
        // band.
        bounds.setRect(rect.getBounds());
        updateRect();
        bounds = bounds.createUnion(rect.getBounds());
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1, (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
    }

    /**
     * Selects what the click or the rubber band hit. The list is not reduced to graphics elements,
     * so a selected group stays a group (ungrouping reads it).
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        newX = evt.getX();
        newY = evt.getY();
        updateRect();

        Cursor prevCursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        List<SVGElement> list;
        try {
            // isEmpty is true when either the width or the height is zero, so a drag along a
            // single row or column counts as a click.
            if (rect.isEmpty()) {
                // a click keeps only the topmost element
                list = CanvasUtilities.getSVGElementAt(canvas, evt.getPoint(), false);
                while (list.size() > 1) {
                    list.remove(list.size() - 1);
                }
            } else {
                list = CanvasUtilities.getSVGElementAt(canvas, rect, false);
            }
            if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
                List<SVGElement> oldList = canvas.getCanvasSelection().getSelectionList();
                // The current selection list is changed in place and elements already in it are
                // skipped. With no current selection, Shift has no effect.
                if (oldList != null) {
                    for (SVGElement elt : list) {
                        if (!oldList.contains(elt)) oldList.add(elt);
                    }
                    list = oldList;
                }
            }
            // The band is shrunk to zero size so the next paint does not draw it at its last
            // place.
            rect.setRect(-1, -1, 0, 0);
        } finally {
            // The cursor is restored even if hit testing throws, and the selection is set only
            // after that.
            canvas.setCursor(prevCursor);
        }
        canvas.getCanvasSelection().setSelectionList(list);
        canvas.repaint();
    }

    /** Normalises the drag from start to new into rect. */
    private void updateRect() {
        rect.setFrameFromDiagonal(startX, startY, newX, newY);
    }
}
