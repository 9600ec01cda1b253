/*
 * Tests that the remove-point tool deletes the vertex under a press on a selected shape. The path
 * cases check that the segments next to the removed point are rewritten so every remaining point
 * keeps its absolute place. The triangle case checks that a three-point polygon keeps all its
 * points and records no undo step.
 */
package renmevan.sketsa.canvas.tool.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.util.Collections;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPolygonElement;

/** Clicking on a point of a selected shape removes it. */
public class RemovePointToolTest {

    private static VectorCanvas selected(String content) throws Exception {
        VectorCanvas canvas = canvas(content);
        canvas.getCanvasSelection().setSelectionList(Collections.singletonList(last(canvas)));
        canvas.setTool(new RemovePointTool());
        return canvas;
    }

    /** The relative segment after the removed point keeps its absolute end point. */
    @Test
    public void removePathPoint() throws Exception {
        VectorCanvas canvas = selected("<path d='M10 10 L50 10 l0 40 l-40 0' fill='none' stroke='black'/>");
        SVGPathElement path = (SVGPathElement) last(canvas);
        // The press at (51,11) is one pixel off the vertex (50,10), where the absolute L ends.
        press(canvas, 51, 11);
        release(canvas, 51, 11);

        SVGPathSegList segs = path.getPathSegList();
        // Four segments become three: the L to (50,10) goes, and the next relative line now starts
        // from (10,10), so it becomes l40 40 and still ends at (50,50).
        assertEquals(3, segs.getNumberOfItems());
        SVGPathSegLinetoRel line = (SVGPathSegLinetoRel) segs.getItem(1);
        assertEquals(40f, line.getX(), 1e-4);
        assertEquals(40f, line.getY(), 1e-4);
        assertEquals("Remove Point", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        assertEquals(4, path.getPathSegList().getNumberOfItems());
    }

    /** Removing the start point makes the next point the start of the path. */
    @Test
    public void removePathStartPoint() throws Exception {
        VectorCanvas canvas = selected("<path d='M10 10 l40 0 l0 40' fill='none' stroke='black'/>");
        SVGPathElement path = (SVGPathElement) last(canvas);
        // Only a press is sent here, so the assertions below show the removal happens on the press
        // itself.
        press(canvas, 10, 10);

        SVGPathSegList segs = path.getPathSegList();
        assertEquals(2, segs.getNumberOfItems());
        // The l40 0 that led to (50,10) becomes an absolute move to (50,10); the l0 40 after it
        // stays as it was and still ends at (50,50).
        SVGPathSegMovetoAbs start = (SVGPathSegMovetoAbs) segs.getItem(0);
        assertEquals(SVGPathSeg.PATHSEG_MOVETO_ABS, start.getPathSegType());
        assertEquals(50f, start.getX(), 1e-4);
        assertEquals(40f, ((SVGPathSegLinetoRel) segs.getItem(1)).getY(), 1e-4);
    }

    @Test
    public void triangleKeepsItsPoints() throws Exception {
        VectorCanvas canvas = selected("<polygon points='10,10 50,10 50,50' fill='none' stroke='black'/>");
        // The press lands exactly on a vertex of the triangle.
        press(canvas, 50, 10);
        assertEquals(3, ((SVGPolygonElement) last(canvas)).getPoints().getNumberOfItems());
        assertFalse(canvas.getUndoManager().canUndo());
    }
}
