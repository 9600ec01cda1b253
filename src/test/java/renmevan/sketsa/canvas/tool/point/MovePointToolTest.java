/*
 * Tests that the move-point tool drags the polyline vertex whose handle is under the press. A
 * later drag that starts away from every handle leaves the points alone, and the one undo step
 * puts the vertex back.
 */
package renmevan.sketsa.canvas.tool.point;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.util.Collections;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolylineElement;

/** Dragging a handle of a selected polyline moves that point. */
public class MovePointToolTest {

    @Test
    public void dragPolylinePoint() throws Exception {
        VectorCanvas canvas = canvas("<polyline points='10,10 50,10 50,50' fill='none' stroke='black'/>");
        SVGElement polyline = last(canvas);
        canvas.getCanvasSelection().setSelectionList(Collections.singletonList(polyline));
        canvas.setTool(new MovePointTool());
        // Presses on the middle vertex (50,10) and releases at (70,20), where the point ends up.
        stroke(canvas, 50, 10, 60, 15, 70, 20);

        SVGPointList points = ((SVGPolylineElement) polyline).getPoints();
        assertEquals(70f, points.getItem(1).getX(), 1e-4);
        assertEquals(20f, points.getItem(1).getY(), 1e-4);
        // a drag that starts away from every handle moves no point
        stroke(canvas, 150, 150, 160, 160);
        assertEquals(70f, points.getItem(1).getX(), 1e-4);
        // The second drag recorded nothing, so the top undo entry still belongs to the first drag,
        // and undoing it returns x to 50.
        assertEquals("Move Point", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertEquals(50f, ((SVGPolylineElement) polyline).getPoints().getItem(1).getX(), 1e-4);
    }
}
