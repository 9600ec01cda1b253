package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;

/**
 * Selection jobs on a document with several shapes, through synthetic mouse events on the canvas,
 * with the selection tool installed as the toolbox does it.
 */
public class SelectionToolsTest {
    private static final String SHAPES = "<rect id='a' x='10' y='10' width='30' height='30'/>"
            + "<rect id='b' x='120' y='120' width='30' height='30'/>"
            + "<g id='g'><circle id='c' cx='150' cy='40' r='10'/><circle id='d' cx='180' cy='40' r='10'/></g>";

    private static VectorCanvas canvasWith(SelectionTool tool) throws Exception {
        VectorCanvas canvas = canvas(SHAPES);
        canvas.setTool(tool);
        canvas.getCanvasSelection().setSelectionTool(tool);
        return canvas;
    }

    private static SVGElement element(VectorCanvas canvas, String id) {
        return (SVGElement) canvas.getSVGDocument().getElementById(id);
    }

    private static List<SVGElement> selection(VectorCanvas canvas) {
        return canvas.getCanvasSelection().getSelectionList();
    }

    /** Moves the pointer to x,y first, as a user does, so the selection picks the tool there. */
    private static void click(VectorCanvas canvas, int x, int y, int modifiers) {
        mouse(canvas, MouseEvent.MOUSE_MOVED, x, y, modifiers, MouseEvent.NOBUTTON);
        mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y, modifiers | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y, modifiers, MouseEvent.BUTTON1);
    }

    private static void moveAndDrag(VectorCanvas canvas, int... xy) {
        mouse(canvas, MouseEvent.MOUSE_MOVED, xy[0], xy[1], 0, MouseEvent.NOBUTTON);
        stroke(canvas, xy);
    }

    @Test
    public void clickSelectsShapeAndShowsHandles() throws Exception {
        VectorCanvas canvas = canvasWith(new DefaultSelectionTool());
        click(canvas, 25, 25, 0);
        assertEquals(Arrays.asList(element(canvas, "a")), selection(canvas));
        assertEquals(new Rectangle2D.Double(10, 10, 30, 30), canvas.getCanvasSelection().getBorder().get("0"));
        assertTrue(canvas.getCanvasSelection().isHandlessVisible());
    }

    @Test
    public void shiftClickAddsShape() throws Exception {
        VectorCanvas canvas = canvasWith(new DefaultSelectionTool());
        click(canvas, 25, 25, 0);
        click(canvas, 135, 135, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(Arrays.asList(element(canvas, "a"), element(canvas, "b")), selection(canvas));
    }

    /** A drag inside the box hands over to the move tool: one undo step, then back to selecting. */
    @Test
    public void dragMovesSelection() throws Exception {
        DefaultSelectionTool tool = new DefaultSelectionTool();
        VectorCanvas canvas = canvasWith(tool);
        click(canvas, 25, 25, 0);
        moveAndDrag(canvas, 25, 25, 35, 30, 45, 35);
        SVGElement a = element(canvas, "a");
        assertEquals(new Rectangle2D.Double(30, 20, 30, 30), canvas.getCanvasSelection().getSelectionBounds2D());
        assertFalse(a.getAttributeNS(null, "transform").isEmpty());
        assertSame(tool, canvas.getTool());
        assertEquals("Move selections", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertEquals("", a.getAttributeNS(null, "transform"));
        assertFalse(canvas.getUndoManager().canUndo());
    }

    @Test
    public void handleDragResizes() throws Exception {
        VectorCanvas canvas = canvasWith(new DefaultSelectionTool());
        click(canvas, 25, 25, 0);
        moveAndDrag(canvas, 40, 40, 50, 45, 60, 50); // bottom-right handle
        SVGElement a = element(canvas, "a");
        assertEquals(50f, Float.parseFloat(a.getAttributeNS(null, "width")), 1e-4);
        assertEquals(40f, Float.parseFloat(a.getAttributeNS(null, "height")), 1e-4);
        assertEquals("Resize selections", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertEquals(30f, Float.parseFloat(a.getAttributeNS(null, "width")), 1e-4);
        assertFalse(canvas.getUndoManager().canUndo());
    }

    /** A click on a handle, off its centre, without a drag leaves the size as it is. */
    @Test
    public void handleClickKeepsSize() throws Exception {
        VectorCanvas canvas = canvasWith(new DefaultSelectionTool());
        click(canvas, 25, 25, 0);
        click(canvas, 42, 42, 0); // bottom-right handle
        assertEquals(30f, Float.parseFloat(element(canvas, "a").getAttributeNS(null, "width")), 1e-4);
    }

    /** The selection tool picks the whole group; direct selection the element inside it. */
    @Test
    public void directSelectionPicksInsideGroup() throws Exception {
        VectorCanvas canvas = canvasWith(new DefaultSelectionTool());
        click(canvas, 150, 40, 0);
        assertEquals(Arrays.asList(element(canvas, "g")), selection(canvas));

        canvas = canvasWith(new DirectSelectionTool());
        click(canvas, 150, 40, 0);
        assertEquals(Arrays.asList(element(canvas, "c")), selection(canvas));
        moveAndDrag(canvas, 20, 20, 21, 21); // a click that slips a pixel inside a
        assertEquals(Arrays.asList(element(canvas, "a")), selection(canvas));
    }

    /** Only shapes wholly inside the loop are selected, not those its bounding box touches. */
    @Test
    public void lassoSelectsEnclosedShapes() throws Exception {
        VectorCanvas canvas = canvasWith(new LassoTool());
        moveAndDrag(canvas, 5, 5, 160, 5, 160, 160, 5, 160);
        assertEquals(Arrays.asList(element(canvas, "b"), element(canvas, "a")), selection(canvas));
    }
}
