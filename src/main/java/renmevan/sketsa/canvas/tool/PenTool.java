package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGStylable;

/**
 * Bezier path tool: each click adds an anchor to a live path element in the model, and dragging
 * while the button is down pulls a smooth handle, which makes the segments on both sides of the
 * anchor curves. Releasing on the start mark closes the path; Escape or Enter ends an open path.
 * Every added segment is its own undo step.
 */
public class PenTool extends AbstractTool
{

    protected VectorCanvas canvas;
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Stroke stroke;
    protected float strokeWidth = 1f; // pixels
    /**
     * The initial mark, in canvas pixels. A release inside it closes the path, and while it is
     * null the next press starts a new path.
     */
    private Rectangle2D initMark; // visualize initial point start
    /**
     * Half the side of the start mark, so the mark is 2 * markSize pixels wide.
     */
    private int markSize; // pixels
    private Rectangle2D bounds = new Rectangle2D.Double();
    /** Null until the first segment has been committed. */
    private SVGPathElement element;
    /**
     * In canvas pixels: the first anchor, the last committed anchor, the first control point of
     * the next segment (null for a corner), the anchor being placed and the pointer pulling its
     * handle (null without a drag).
     */
    private Point2D start, anchor, nextControl, point, handle;
    /** Preview of the segment being placed and of its handle line, in canvas pixels. */
    private GeneralPath preview = new GeneralPath();

    public PenTool()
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
        g2d.draw(preview);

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

    @Override
    public void endTool()
    {
        // Only the unfinished state is dropped; segments already committed stay in the model, each
        // as its own undo step.
        reset();
    }

    @Override
    public void startTool()
    {
        reset();

        this.canvas.getCanvasSelection().setEnabledVisible(false, true, false);

        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

        fireMessageReceived(0, "Click to add point, drag to make a curve. Click on initial point to close path");
    }

    private void reset()
    {
        initMark = null;
        element = null; // the next click starts a new path
        start = null;
        anchor = null;
        nextControl = null;
        point = null;
        handle = null;
        preview.reset();
    }

    /** Escape or Enter ends the open path, which stays in the drawing as it is. */
    @Override
    public void keyPressed(KeyEvent evt)
    {
        // Ends the path where it is. Nothing is added to the model, and a path that still has only
        // its first anchor leaves nothing behind.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE || evt.getKeyCode() == KeyEvent.VK_ENTER) {
            startTool();
            canvas.repaint();
        }
    }

    @Override
    public void mousePressed(MouseEvent evt)
    {
        // responds only if left button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        // The angle is constrained relative to the last committed anchor. On the first press the
        // anchor is null, so only grid snapping applies.
        point = constrain(anchor, evt);
        handle = null;
        if (initMark == null) {
            start = point;
            initMark = new Rectangle2D.Float();
            // The corner is markSize away from the centre, so the mark is a square of side 2 *
            // markSize: a point at (100, 50) gives a square from 97 to 103 by 47 to 53.
            initMark.setFrameFromCenter(point.getX(), point.getY(), point.getX() - markSize, point.getY() - markSize);
            // no selection visible while the path is built
            canvas.getCanvasSelection().setVisible(false, false);
        }
        updatePreview();
        canvas.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent evt)
    {
        if (!SwingUtilities.isLeftMouseButton(evt) || point == null) {
            return;
        }
        // With Shift, the handle is constrained relative to the anchor being placed. Dragging back
        // onto that anchor clears the handle, which makes the anchor a corner.
        Point2D p = constrain(point, evt);
        handle = p.equals(point) ? null : p;
        // The union of the old and new preview bounds is repainted, so the area the preview just
        // left is cleared.
        bounds.setRect(preview.getBounds());
        updatePreview();
        bounds = bounds.createUnion(preview.getBounds());
        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1, (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }

    @Override
    public void mouseReleased(MouseEvent evt)
    {
        if (!SwingUtilities.isLeftMouseButton(evt) || point == null) {
            return;
        }
        // The first release only fixes the first anchor and its outgoing handle; there is nothing
        // to append yet.
        if (anchor == null) {
            // the first anchor: there is no segment yet
            anchor = point;
            nextControl = handle;
        } else if (initMark.contains(point)) {
            // the segment back to the start closes the path; a path needs one segment first
            if (element != null) {
                // Snaps the closing segment exactly onto the first anchor, wherever inside the
                // mark the release happened.
                point = start;
                addSegment("Close Path", true);
                List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
                selectionList.add(element);
                canvas.getCanvasSelection().setSelectionList(selectionList);
                startTool();
                canvas.refresh();
                return;
            }
        } else if (!point.equals(anchor) || handle != null) {
            addSegment("Draw Path", false);
            // The new anchor's handle becomes the first control of the next segment, so the path
            // stays smooth through this anchor.
            anchor = point;
            nextControl = handle;
            List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
            selectionList.add(element);
            canvas.getCanvasSelection().setSelectionList(selectionList);
        }
        // Clearing the point makes drags and releases ignored until the next press.
        point = null;
        handle = null;
        updatePreview();
        canvas.refresh();
    }

    /**
     * The pointer position, snapped to the grid and, with Shift, kept at a multiple of 45 degrees
     * from the given point.
     */
    private Point2D constrain(Point2D from, MouseEvent evt)
    {
        Point p = evt.getPoint();
        if (from != null && (evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            p = LineTool.constrainAngle((int) from.getX(), (int) from.getY(), p.x, p.y);
        }
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            p.x = gridSize * Math.round((float) p.x / gridSize);
            p.y = gridSize * Math.round((float) p.y / gridSize);
        }
        return p;
    }

    /** The second control point of the segment ending at point: the handle mirrored through it. */
    private Point2D getControl2()
    {
        if (handle == null) {
            return point;
        }
        // Mirrors the handle through the point, so the incoming control is on the opposite side: a
        // point at (100, 50) with its handle at (110, 50) gives (90, 50). Without a handle the
        // control is the point itself, which gives a corner.
        return new Point2D.Double(2 * point.getX() - handle.getX(), 2 * point.getY() - handle.getY());
    }

    private void updatePreview()
    {
        preview.reset();
        if (point == null) {
            return;
        }
        if (anchor != null) {
            // Without an outgoing handle, the first control is the anchor, so a segment with no
            // handles on either side previews as a straight line.
            Point2D c1 = (nextControl == null) ? anchor : nextControl;
            Point2D c2 = getControl2();
            preview.moveTo((float) anchor.getX(), (float) anchor.getY());
            preview.curveTo((float) c1.getX(), (float) c1.getY(), (float) c2.getX(), (float) c2.getY(),
                (float) point.getX(), (float) point.getY());
        }
        // The handle line runs from the mirrored control, through the point, to the pointer.
        if (handle != null) {
            Point2D c2 = getControl2();
            preview.moveTo((float) c2.getX(), (float) c2.getY());
            preview.lineTo((float) handle.getX(), (float) handle.getY());
        }
    }

    /**
     * Appends the segment from the last anchor to the current point, and a close path when
     * closing, as one undo step; the first segment also creates the path element.
     */
    private void addSegment(String name, boolean close)
    {
        // The points are in canvas pixels and are mapped back into document coordinates.
        AffineTransform at = canvas.getTransform(true);
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the non inverted transform
        }
        Point2D end = at.transform(point, null);
        // A segment is a cubic curve if either end has a handle; otherwise it is a straight
        // lineto.
        boolean curve = (nextControl != null || handle != null);

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start(name);
        try {
            // The first segment creates the element with a moveto to the first anchor. The element
            // is appended to the model only after its segments are built, all within the same undo
            // step.
            boolean first = (element == null);
            if (first) {
                element = createSVGElement();
                Point2D p = at.transform(anchor, null);
                element.getPathSegList().appendItem(element.createSVGPathSegMovetoAbs((float) p.getX(), (float) p.getY()));
            }
            SVGPathSegList segList = element.getPathSegList();
            if (curve) {
                Point2D c1 = at.transform((nextControl == null) ? anchor : nextControl, null);
                Point2D c2 = at.transform(getControl2(), null);
                // The factory takes the end point first, then the two control points.
                segList.appendItem(element.createSVGPathSegCurvetoCubicAbs((float) end.getX(), (float) end.getY(),
                    (float) c1.getX(), (float) c1.getY(), (float) c2.getX(), (float) c2.getY()));
            } else if (!close) {
                segList.appendItem(element.createSVGPathSegLinetoAbs((float) end.getX(), (float) end.getY()));
            }
            if (close) {
                // a straight closing segment is drawn by the close path itself
                segList.appendItem(element.createSVGPathSegClosePath());
            }
            // Appended only once, after the first segment has been built; later segments change
            // the element that is already in the model.
            if (first) {
                canvas.getModel().appendChild(element);
            }
        } finally {
            // Closed in finally so a failure while appending still ends the undo step.
            undoManager.end();
        }
    }

    private SVGPathElement createSVGElement()
    {
        String svgNS = "http://www.w3.org/2000/svg";
        SVGPathElement path = (SVGPathElement) canvas.getModel().getSVGDocument().createElementNS(svgNS, "path");
        SVGStylable stylable = (SVGStylable) path;

        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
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
        return path;
    }
}
