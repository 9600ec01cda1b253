/*
 * Draws with the poly tool: a drag sets the first two points and each later click adds one.
 * clickPolyline checks the resulting polyline and its undo; clickInitialPointClosesPolygon checks
 * that clicking near the first point turns it into a closed polygon. Both tests start from the
 * same two-segment drawing.
 */
package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;

/** Polylines and polygons drawn by a first drag and then clicks. */
public class DrawPolyToolTest {

    /**
     * The drag gives points (10,10) and (50,10), and the click adds (50,50).
     */
    private static VectorCanvas drawTwoSegments() throws Exception {
        VectorCanvas canvas = canvas("");
        canvas.setTool(new PolyTool());
        stroke(canvas, 10, 10, 50, 10);
        press(canvas, 50, 50);
        release(canvas, 50, 50);
        return canvas;
    }

    private static void assertPoint(SVGPointList points, int i, float x, float y) {
        assertEquals(x, points.getItem(i).getX(), 1e-4);
        assertEquals(y, points.getItem(i).getY(), 1e-4);
    }

    @Test
    public void clickPolyline() throws Exception {
        VectorCanvas canvas = drawTwoSegments();
        SVGPointList points = ((SVGPolylineElement) last(canvas)).getPoints();
        // Three points: (10,10), (50,10) and (50,50).
        assertEquals(3, points.getNumberOfItems());
        assertPoint(points, 2, 50, 50);
        assertEquals("Draw Poly", canvas.getUndoManager().getUndoPresentationName());
        canvas.getUndoManager().undo();
        // One undo empties the document, so the drag and the click were recorded as a single Draw
        // Poly step.
        assertNull(canvas.getModel().getSVGSVGElement().getFirstChild());
    }

    @Test
    public void clickInitialPointClosesPolygon() throws Exception {
        VectorCanvas canvas = drawTwoSegments();
        // (11,11) is one unit off the first point and still closes the shape; the closing click
        // adds no fourth point.
        press(canvas, 11, 11);
        release(canvas, 11, 11);
        SVGElement polygon = last(canvas);
        assertEquals("polygon", polygon.getLocalName());
        SVGPointList points = ((SVGPolygonElement) polygon).getPoints();
        assertEquals(3, points.getNumberOfItems());
        assertPoint(points, 0, 10, 10);
        assertEquals("Close Poly", canvas.getUndoManager().getUndoPresentationName());
    }
}
