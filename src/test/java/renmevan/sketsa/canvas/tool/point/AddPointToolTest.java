/*
 * Tests that the add-point tool inserts a vertex where a click lands near a segment of a selected
 * shape. Each test builds a one-shape canvas through selected and sends a press and release one
 * pixel off the outline. It then checks the resulting point list or path segments and the undo
 * entry the tool records. For the polygon it also checks that undo restores the old point count.
 */
package renmevan.sketsa.canvas.tool.point;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.util.Collections;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;

/** Clicking on a segment of a selected shape adds a point there. */
public class AddPointToolTest {

    /**
     * Selects the last root child, here the only shape the content holds, then installs
     * AddPointTool on that canvas.
     */
    private static VectorCanvas selected(String content) throws Exception {
        VectorCanvas canvas = canvas(content);
        canvas.getCanvasSelection().setSelectionList(Collections.singletonList(last(canvas)));
        canvas.setTool(new AddPointTool());
        return canvas;
    }

    @Test
    public void addPointOnClosingSegmentOfPolygon() throws Exception {
        VectorCanvas canvas = selected("<polygon points='10,10 50,10 50,50' fill='none' stroke='black'/>");
        SVGElement polygon = last(canvas);
        // The closing edge runs from (50,50) back to (10,10) along y = x, and (31,30) lies one
        // pixel off it while the other two edges are 20 pixels away.
        press(canvas, 31, 30);
        release(canvas, 31, 30);

        SVGPointList points = ((SVGPolygonElement) polygon).getPoints();
        // The new point is item 3, after the last listed point, because the closing edge ends the
        // list; its x is the clicked 31, not a point projected onto the edge.
        assertEquals(4, points.getNumberOfItems());
        assertEquals(31f, points.getItem(3).getX(), 1e-4);
        assertEquals("Add Point", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertEquals(3, ((SVGPolygonElement) polygon).getPoints().getNumberOfItems());
    }

    /** A relative cubic is split into two absolute cubics with the same shape; the rest stays. */
    @Test
    public void addPointSplitsCurve() throws Exception {
        // In absolute terms the curve runs from (10,80) with controls (10,40) and (90,40) to
        // (90,80), so at t = 0.5 it passes (50,50), one pixel above the click.
        VectorCanvas canvas = selected("<path d='M10 80 c0 -40 80 -40 80 0 l0 -40' fill='none' stroke='black'/>");
        SVGPathElement path = (SVGPathElement) last(canvas);
        press(canvas, 50, 51);
        release(canvas, 50, 51);

        SVGPathSegList segs = path.getPathSegList();
        // The move, the two halves of the curve and the untouched relative line make four
        // segments.
        assertEquals(4, segs.getNumberOfItems());
        // Halving at t = 0.5 gives the first half controls (10,60) and (30,50) ending at (50,50),
        // and the second half controls (70,50) and (90,60) ending at (90,80).
        SVGPathSegCurvetoCubicAbs first = (SVGPathSegCurvetoCubicAbs) segs.getItem(1);
        SVGPathSegCurvetoCubicAbs second = (SVGPathSegCurvetoCubicAbs) segs.getItem(2);
        assertEquals(50f, first.getX(), 1e-4);
        assertEquals(50f, first.getY(), 1e-4);
        assertEquals(10f, first.getX1(), 1e-4);
        assertEquals(60f, first.getY1(), 1e-4);
        assertEquals(30f, first.getX2(), 1e-4);
        assertEquals(90f, second.getX(), 1e-4);
        assertEquals(70f, second.getX1(), 1e-4);
        assertEquals(60f, second.getY2(), 1e-4);
        // The relative line keeps its type and its -40 offset because the point it starts from,
        // (90,80), did not move.
        assertEquals(SVGPathSeg.PATHSEG_LINETO_REL, segs.getItem(3).getPathSegType());
        assertEquals(-40f, ((SVGPathSegLinetoRel) segs.getItem(3)).getY(), 1e-4);
        // the new point is the selected handle
        assertEquals(50.0, PointToolModel.getInstance().getSelectedPoint().getX(), 1e-3);
    }
}
