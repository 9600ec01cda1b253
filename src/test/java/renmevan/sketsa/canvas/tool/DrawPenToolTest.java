package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegList;

/** A path built with the pen: a line, a curve pulled by a drag, closed on the start point. */
public class DrawPenToolTest {

    @Test
    public void buildClosedPathWithCurve() throws Exception {
        VectorCanvas canvas = canvas("");
        canvas.setTool(new PenTool());
        // Two clicks give the move-to and a line segment; the drag at (100,50) then adds the
        // curve.
        press(canvas, 10, 10);
        release(canvas, 10, 10);
        press(canvas, 60, 10);
        release(canvas, 60, 10);
        stroke(canvas, 100, 50, 120, 50); // anchor (100,50), handle pulled to (120,50)
        SVGPathElement path = (SVGPathElement) last(canvas);
        SVGPathSegList segs = path.getPathSegList();
        assertEquals(3, segs.getNumberOfItems());
        assertEquals(SVGPathSeg.PATHSEG_LINETO_ABS, segs.getItem(1).getPathSegType());
        // The mirrored handle is 2 * 100 - 120 = 80 and 2 * 50 - 50 = 50.
        SVGPathSegCurvetoCubicAbs curve = (SVGPathSegCurvetoCubicAbs) segs.getItem(2);
        assertEquals(100f, curve.getX(), 1e-4);
        assertEquals(60f, curve.getX1(), 1e-4); // the corner at (60,10) has no handle
        assertEquals(80f, curve.getX2(), 1e-4); // the handle mirrored through the anchor
        assertEquals(50f, curve.getY2(), 1e-4);

        // the handle of (100,50) also bends the closing segment, which ends on the start point
        press(canvas, 11, 9);
        release(canvas, 11, 9);
        // (11,9) lies next to the start point (10,10). The 5 items are move, line, curve, closing
        // curve and close.
        assertEquals(5, segs.getNumberOfItems());
        SVGPathSegCurvetoCubicAbs closing = (SVGPathSegCurvetoCubicAbs) segs.getItem(3);
        assertEquals(10f, closing.getX(), 1e-4);
        assertEquals(120f, closing.getX1(), 1e-4);
        assertEquals(SVGPathSeg.PATHSEG_CLOSEPATH, segs.getItem(4).getPathSegType());

        // each segment is its own undo step
        assertEquals("Close Path", canvas.getUndoManager().getUndoPresentationName());
        // One undo takes off both the closing curve and the close command.
        canvas.getUndoManager().undo();
        assertEquals(3, path.getPathSegList().getNumberOfItems());
        assertEquals("Draw Path", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertEquals(2, path.getPathSegList().getNumberOfItems());
    }
}
