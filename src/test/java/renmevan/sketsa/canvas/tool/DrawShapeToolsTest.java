/*
 * Draws a rectangle, ellipse and line at factor 2 with snap on, checking document coordinates and
 * that each drawing is one undo step. Pointer pixels are snapped to the 10 px grid, then divided
 * by the zoom factor, so for example 21 becomes 20 px and then 10 units. Two further tests run at
 * zoom 1 without snap: an ellipse in a shifted view box, and a line drawn with Shift held.
 */
package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;

/** Dragging a rectangle, an ellipse and a line at 200% zoom with snap to grid (grid 10 px). */
public class DrawShapeToolsTest {

    /**
     * The tool is set last, after zoom and snap are configured.
     */
    private static VectorCanvas zoomedSnappingCanvas(Tool tool) throws Exception {
        VectorCanvas canvas = canvas("");
        canvas.setZoomFactor(2.0);
        canvas.setSnapToGrid(true);
        canvas.setTool(tool);
        return canvas;
    }

    private static float attr(SVGElement e, String name) {
        return Float.parseFloat(e.getAttributeNS(null, name));
    }

    /** The drawing is exactly one undo step: undoing it leaves an empty document. */
    private static void assertOneUndoStep(VectorCanvas canvas, String name) {
        assertEquals(name, canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertNull(canvas.getModel().getSVGSVGElement().getFirstChild());
        // No undo step remains, so the drawing recorded nothing besides itself.
        assertFalse(canvas.getUndoManager().canUndo());
    }

    @Test
    public void dragRectangle() throws Exception {
        VectorCanvas canvas = zoomedSnappingCanvas(new RectangleTool());
        // The middle point is a drag only; the corners come from the press (21,19) and the release
        // (59,42). Snapped to (20,20) and (60,40) pixels and halved, they give x 10, y 10, width
        // 20, height 10.
        stroke(canvas, 21, 19, 40, 30, 59, 42); // snapped to (20,20)-(60,40) pixels
        SVGElement rect = last(canvas);
        assertEquals("rect", rect.getLocalName());
        assertEquals(10f, attr(rect, "x"), 1e-4);
        assertEquals(10f, attr(rect, "y"), 1e-4);
        assertEquals(20f, attr(rect, "width"), 1e-4);
        assertEquals(10f, attr(rect, "height"), 1e-4);
        assertEquals(rect, canvas.getCanvasSelection().getSelectionList().get(0));
        assertOneUndoStep(canvas, "Insert Rectangle");
    }

    @Test
    public void dragEllipse() throws Exception {
        VectorCanvas canvas = zoomedSnappingCanvas(new EllipseTool());
        // Snapped to (20,20) and (60,60) pixels, then halved to 10 through 30 units: centre 20,
        // radii 10.
        stroke(canvas, 21, 19, 61, 59);
        SVGElement ellipse = last(canvas);
        assertEquals("ellipse", ellipse.getLocalName());
        assertEquals(20f, attr(ellipse, "cx"), 1e-4);
        assertEquals(20f, attr(ellipse, "cy"), 1e-4);
        assertEquals(10f, attr(ellipse, "rx"), 1e-4);
        assertEquals(10f, attr(ellipse, "ry"), 1e-4);
        assertOneUndoStep(canvas, "Insert Ellipse");
    }

    /** In a view box that starts at 50,50 the radii stay lengths: the shift of the origin is no part of them. */
    @Test
    public void dragEllipseInShiftedViewBox() throws Exception {
        VectorCanvas canvas = canvas("");
        // The pointer box from (20,20) to (60,40) gives radii 20 and 10. The centre, 40 plus the
        // 50 shift of the view box, gives cx 90.
        canvas.getModel().getSVGSVGElement().setAttributeNS(null, "viewBox", "50 50 200 200");
        canvas.setTool(new EllipseTool());
        stroke(canvas, 20, 20, 60, 40);
        SVGElement ellipse = last(canvas);
        assertEquals(90f, attr(ellipse, "cx"), 1e-4);
        assertEquals(20f, attr(ellipse, "rx"), 1e-4);
        assertEquals(10f, attr(ellipse, "ry"), 1e-4);
    }

    @Test
    public void dragLine() throws Exception {
        VectorCanvas canvas = zoomedSnappingCanvas(new LineTool());
        // (21,19) snaps to (20,20) px and (79,41) to (80,40) px; halved, these are the asserted
        // (10,10) and (40,20).
        stroke(canvas, 21, 19, 79, 41);
        SVGElement line = last(canvas);
        assertEquals("line", line.getLocalName());
        assertEquals(10f, attr(line, "x1"), 1e-4);
        assertEquals(10f, attr(line, "y1"), 1e-4);
        assertEquals(40f, attr(line, "x2"), 1e-4);
        assertEquals(20f, attr(line, "y2"), 1e-4);
        assertOneUndoStep(canvas, "Insert Line");
    }

    /** Shift keeps a line on a 45 degree step; a diagonal takes the longer offset on both axes. */
    @Test
    public void shiftLineToDiagonal() throws Exception {
        VectorCanvas canvas = canvas("");
        canvas.setTool(new LineTool());
        press(canvas, 10, 10);
        // The drag offset is (50,32); the longer offset, 50, is used on both axes, so the end is
        // (60,60).
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, 60, 42, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
                MouseEvent.NOBUTTON);
        release(canvas, 60, 42);
        SVGElement line = last(canvas);
        assertEquals(60f, attr(line, "x2"), 1e-4);
        assertEquals(60f, attr(line, "y2"), 1e-4);
    }
}
