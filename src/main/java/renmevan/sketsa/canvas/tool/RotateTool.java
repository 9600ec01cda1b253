/*
 * Rotates the selected graphics elements about the centre of the selection bounds by a left-button
 * drag that starts on one of its four corner handles. mouseMoved records whether the pointer is
 * over a corner handle, and mousePressed only starts a rotation when it is. The press captures the
 * elements and their outlines. Each drag rotates those press-time outlines for the preview that
 * paint draws. The release writes one rotation into the elements inside a single undo step and
 * then refreshes the selection border.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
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

/** Rotate tool using Transform Matrix: drag a corner handle to rotate the selection about its
 * centre. Shift rotates in 15 degree steps.
 */
public class RotateTool extends AbstractTool {
    /**
     * Keys of the four corner handles in the selection border map, where "0" is the border
     * rectangle itself.
     */
    private static final String[] HANDLES = {"1", "3", "7", "9"};

    private VectorCanvas canvas;
    private Stroke stroke = new BasicStroke(1);
    private Cursor rotateCursor;

    /** Mouse positions in canvas pixels: the press, and the latest drag. */
    private int startX, startY, newX, newY;
    /**
     * Shift state of the latest drag; the release reuses it, so the committed angle matches the
     * last preview.
     */
    private boolean constraint = false;

    /**
     * Graphics elements captured at the press; mousePressed replaces the list, and release and
     * endTool clear it.
     */
    private List<SVGElement> selectionList = new ArrayList<SVGElement>();
    /**
     * Outlines at the press, never changed during a drag, so every preview is computed from them
     * and errors do not build up.
     */
    private List<Shape> outlineList = new ArrayList<Shape>();
    private List<Shape> newOutlineList = new ArrayList<Shape>();

    /** True from a press on a corner handle until the release. */
    private boolean rotating = false;
    /** Set by mouseMoved when the pointer is over a corner handle. */
    private boolean overHandle = false;

    public RotateTool() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            // A zero best size means no custom cursor support; throwing sends this case to the
            // same default-cursor fallback as a missing image.
            if (dim.getWidth() == 0 || dim.getHeight() == 0) { // unsupported
                throw new RuntimeException("doesn't support custom cursor");
            }
            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/rotate-cursor32.png"));
            // The hotspot (16, 16) is the centre of the 32 by 32 image.
            rotateCursor = toolkit.createCustomCursor(cursorImage, new Point(16, 16), "ROTATE_CURSOR");
        } catch (Exception ex) {
            rotateCursor = Cursor.getDefaultCursor();
        }
    }

    /** Paints the rotated outlines while rotating, otherwise the border and its corner handles.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        if (rotating) {
            g2d.setStroke(stroke);
            for (Shape shape : newOutlineList) {
                g2d.draw(shape);
            }
        } else {
            g2d.setStroke(canvas.getCanvasSelection().getStroke());
            Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();
            g2d.draw(border.get("0"));
            for (String key : HANDLES) {
                g2d.fill(border.get(key));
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
        // The cursor is only reset when it is not already the default.
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // Hides the selection's own handles, because paint draws the border and the corner handles
        // itself.
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        rotating = false;
        canvas.repaint();
        fireMessageReceived(0, "Drag to rotate selection using Transform Matrix");
    }

    /** Called when this tool is no longer active */
    @Override
    public void endTool() {
        selectionList.clear();
        outlineList.clear();
        newOutlineList.clear();
    }

    /**
     * Creates the rotation about the centre of the selection bounds by the angle the pointer
     * turned around it since the press.
     * @return AffineTransform in canvas pixels
     */
    protected AffineTransform createTransform() {
        Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();
        double cx = r.getCenterX();
        double cy = r.getCenterY();
        // Angle the pointer turned around the centre, in radians. Example: centre (100, 100),
        // press (150, 100) gives 0, drag (100, 150) gives pi/2, so theta is 90 degrees, which is
        // clockwise on screen because y points down.
        double theta = Math.atan2(newY - cy, newX - cx) - Math.atan2(startY - cy, startX - cx);
        if (constraint) {
            double step = Math.PI / 12;
            // Snaps to 15 degree steps, for example 0.3 / 0.2618 = 1.15, which rounds to 1 and
            // gives 15 degrees.
            theta = Math.round(theta / step) * step;
        }
        return AffineTransform.getRotateInstance(theta, cx, cy);
    }

    @Override
    public void mouseMoved(MouseEvent evt) {
        Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();
        // Reset on every move, so it is only true while the pointer lies inside one of the corner
        // rectangles.
        overHandle = false;
        for (String key : HANDLES) {
            if (border.get(key).contains(evt.getX(), evt.getY())) {
                overHandle = true;
            }
        }
        canvas.setCursor(overHandle ? rotateCursor : Cursor.getDefaultCursor());
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        startX = evt.getX();
        startY = evt.getY();
        // The drag point starts at the press, so a release without any drag leaves the elements
        // untouched (see the check in mouseReleased).
        newX = startX;
        newY = startY;
        outlineList.clear();
        newOutlineList.clear();
        // A press away from a handle only clears the outlines and starts no rotation.
        rotating = overHandle;
        if (!rotating) return;
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        outlineList = createOutlines(canvas, selectionList);
        canvas.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        newX = evt.getX();
        newY = evt.getY();
        constraint = (evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK;
        if (rotating && !selectionList.isEmpty()) {
            newOutlineList.clear();
            AffineTransform at = createTransform();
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
        if (!rotating) return;

        Cursor prevCursor = canvas.getCursor();
        // The wait cursor covers the DOM update; the finally block restores the previous cursor.
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every element changed by this rotation goes into one undo step. end runs in finally, so
        // the step is closed even when the transform throws.
        undoManager.start("Transform rotate selections");
        try {
            // Skips the transform when the pointer came back to the press point or nothing was
            // selected, but the undo step is still opened and closed.
            if (!selectionList.isEmpty() && (newX != startX || newY != startY)) {
                transformElements(canvas, selectionList, createTransform());
            }
            canvas.refresh();
        } finally {
            undoManager.end();
            // Recomputes the border from the rotated elements so the handles match their new
            // bounds.
            canvas.getCanvasSelection().updateBorder();
            rotating = false;
            selectionList.clear();
            canvas.setCursor(prevCursor);
            canvas.repaint();
        }
    }
}
