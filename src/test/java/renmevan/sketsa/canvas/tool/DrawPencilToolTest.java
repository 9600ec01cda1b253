/*
 * Draws one freehand stroke with the pencil tool: a press at (10,10), drags right in steps of 5 to
 * (100,10), then down to (100,100), and a release. The test checks that the points are reduced to
 * a move and two curves ending on the last point, and that the drawing is one undo step named Draw
 * Freeform.
 */
package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegList;

/** Freehand drawing gives a simplified path of curves. */
public class DrawPencilToolTest {

    @Test
    public void drawFreehand() throws Exception {
        VectorCanvas canvas = canvas("");
        canvas.setTool(new PencilTool());
        press(canvas, 10, 10);
        for (int x = 15; x <= 100; x += 5) {
            drag(canvas, x, 10);
        }
        for (int y = 15; y <= 100; y += 5) {
            drag(canvas, 100, y);
        }
        release(canvas, 100, 100);

        // 36 pointer positions on two straight strokes leave the corner points only
        SVGPathSegList segs = ((SVGPathElement) last(canvas)).getPathSegList();
        // Three segments are a move to the start and two curves; only the last curve's end is
        // checked against the release point (100,100).
        assertEquals(3, segs.getNumberOfItems());
        assertEquals(SVGPathSeg.PATHSEG_MOVETO_ABS, segs.getItem(0).getPathSegType());
        SVGPathSegCurvetoCubicAbs end = (SVGPathSegCurvetoCubicAbs) segs.getItem(2);
        assertEquals(100f, end.getX(), 1e-4);
        assertEquals(100f, end.getY(), 1e-4);
        assertEquals("Draw Freeform", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        // A single undo leaves the root without children, so the whole freehand path was recorded
        // as one step.
        assertNull(canvas.getModel().getSVGSVGElement().getFirstChild());
    }
}
