package renmevan.sketsa.canvas.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransformable;

/**
 * Transform tools dragged on a selected 30x30 square at (10,10), and the view tools (pan, zoom) on
 * a canvas in a 100x100 scroll pane.
 */
public class TransformToolsTest {

    /** A canvas with the square selected and the tool installed. */
    private static VectorCanvas selected(Tool tool) throws Exception {
        VectorCanvas canvas = canvas("<rect id='a' x='10' y='10' width='30' height='30'/>");
        canvas.getCanvasSelection().setSelectionList(new ArrayList<SVGElement>(
                Collections.singletonList((SVGElement) canvas.getSVGDocument().getElementById("a"))));
        canvas.setTool(tool);
        return canvas;
    }

    /** Hovers over the press point (the tools pick the handle there), then drags. */
    private static SVGMatrix drag(VectorCanvas canvas, String undoName, int... xy) {
        // The tool picks the handle on hover, so the pointer must be over the press point before
        // the press.
        mouse(canvas, MouseEvent.MOUSE_MOVED, xy[0], xy[1], 0, MouseEvent.NOBUTTON);
        stroke(canvas, xy);
        assertEquals(undoName, canvas.getUndoManager().getUndoPresentationName());
        SVGElement a = (SVGElement) canvas.getSVGDocument().getElementById("a");
        // The matrix is read before the undo, because the undo removes the transform.
        SVGMatrix m = ((SVGTransformable) a).getTransform().getBaseVal().getItem(0).getMatrix();
        canvas.getUndoManager().undo();
        // After one undo the attribute is gone entirely, and no further step is left.
        assertEquals("", a.getAttributeNS(null, "transform"));
        assertFalse(canvas.getUndoManager().canUndo());
        return m;
    }

    private static void assertMatrix(SVGMatrix m, double... abcdef) {
        double[] actual = {m.getA(), m.getB(), m.getC(), m.getD(), m.getE(), m.getF()};
        for (int i = 0; i < 6; i++) {
            // The message names the matrix entry, a to f, that differs.
            assertEquals("abcdef".charAt(i) + "", abcdef[i], actual[i], 1e-4);
        }
    }

    @Test
    public void translate() throws Exception {
        VectorCanvas canvas = selected(new TranslateTool());
        // The drag runs from (20,20) to (40,25), a move of (20,5), which gives e=20 and f=5.
        assertMatrix(drag(canvas, "Transform translate selections", 20, 20, 40, 25), 1, 0, 0, 1, 20, 5);
    }

    /** Dragging corner 9 a quarter turn round the centre (25,25). */
    @Test
    public void rotate() throws Exception {
        VectorCanvas canvas = selected(new RotateTool());
        // The corner goes from (15,15) to (-15,15) relative to the centre, which is 90 degrees.
        // About (25,25) this gives e = 25 + 25 = 50 and f = 25 - 25 = 0.
        assertMatrix(drag(canvas, "Transform rotate selections", 40, 40, 25, 45, 10, 40), 0, 1, -1, 0, 50, 0);
    }

    /** Dragging corner 9 scales about the opposite corner (10,10). */
    @Test
    public void scale() throws Exception {
        VectorCanvas canvas = selected(new ScaleTool());
        // The corner moves from (40,40) to (70,55), so the width goes 30 to 60 (x2) and the height
        // 30 to 45 (x1.5). Keeping (10,10) fixed gives e = 10 - 2*10 = -10 and f = 10 - 1.5*10 =
        // -5.
        assertMatrix(drag(canvas, "Transform scale selections", 40, 40, 70, 55), 2, 0, 0, 1.5, -10, -5);
    }

    /** Dragging the bottom handle skews along x by 0.01 per pixel about the top-left corner. */
    @Test
    public void skew() throws Exception {
        VectorCanvas canvas = selected(new SkewTool());
        // A 20 pixel drag gives skew 0.2. About y=10 this gives e = -0.2*10 = -2.
        assertMatrix(drag(canvas, "Transform skew selections", 25, 40, 45, 40), 1, 0, 0.2, 1, -2, 0);
    }

    private static JScrollPane scrollPane(VectorCanvas canvas) {
        JScrollPane pane = new JScrollPane(canvas);
        // The pane is smaller than the 200x200 canvas, so the view can scroll.
        pane.setSize(new Dimension(100, 100));
        layout(pane);
        return pane;
    }

    /** Lays the pane out; validate() does nothing without a native peer (headless). */
    private static void layout(JScrollPane pane) {
        // The pane is laid out first so the viewport has its size before it places the view.
        pane.doLayout();
        pane.getViewport().doLayout();
    }

    /**
     * The pointer goes 20,10 left and up on screen. Event points are canvas pixels, and the canvas
     * scrolls under the pointer, so after the first step the pointer is still at canvas (40,45).
     */
    @Test
    public void panScrollsView() throws Exception {
        VectorCanvas canvas = canvas("");
        JScrollPane pane = scrollPane(canvas);
        canvas.setTool(new PanTool());
        // Each step to canvas (40,45) is (-10,-5) from the pointer's canvas point, so each step
        // scrolls the view by (10,5).
        stroke(canvas, 50, 50, 40, 45, 40, 45);
        assertEquals(new Point(20, 10), pane.getViewport().getViewPosition());
    }

    /** Clicks at x,y and returns the view position once the zoom is laid out. */
    private static Point zoomClick(final VectorCanvas canvas, final JScrollPane pane, final int x, final int y)
            throws Exception {
        // Events and layout run on the event thread, where the zoom tool does its work.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                press(canvas, x, y);
                release(canvas, x, y);
                mouse(canvas, MouseEvent.MOUSE_CLICKED, x, y, 0, MouseEvent.BUTTON1);
                layout(pane);
            }
        });
        // This empty task runs only after anything the first block queued, such as a deferred
        // scroll, has run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return pane.getViewport().getViewPosition();
    }

    /** The clicked point (80,80) moves to (120,120) at 150% and stays under the pointer. */
    @Test
    public void zoomInAroundClick() throws Exception {
        VectorCanvas canvas = canvas("");
        JScrollPane pane = scrollPane(canvas);
        canvas.setTool(new ZoomInTool());
        // 80 at 150% is 120. To keep it under the pointer at viewport x=80, the view starts at
        // 120-80=40.
        assertEquals(new Point(40, 40), zoomClick(canvas, pane, 80, 80));
        assertEquals(1.5, canvas.getZoomFactor(), 1e-9);
    }

    /** From 200% the click at (100,100) in a view scrolled to (60,60) zooms out to 150%. */
    @Test
    public void zoomOutAroundClick() throws Exception {
        VectorCanvas canvas = canvas("");
        // The zoom is set before the pane is built, so the canvas is 400x400 when the pane is laid
        // out.
        canvas.setZoomFactor(2);
        JScrollPane pane = scrollPane(canvas);
        pane.getViewport().setViewPosition(new Point(60, 60));
        canvas.setTool(new ZoomOutTool());
        // At 200%, canvas (100,100) is document (50,50) and sits at viewport (40,40). At 150% it
        // is 75, and 75-40 gives 35.
        assertEquals(new Point(35, 35), zoomClick(canvas, pane, 100, 100));
        assertEquals(1.5, canvas.getZoomFactor(), 1e-9);
    }

    /**
     * As in the editor, the canvas sits centred in a panel larger than itself. The clicked point
     * (150,150) must stay at the same place in the viewport when the zoom grows the canvas.
     */
    @Test
    public void zoomInKeepsPointInCentredView() throws Exception {
        final VectorCanvas canvas = canvas("");
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(canvas);
        final JScrollPane pane = new JScrollPane(panel);
        pane.setSize(new Dimension(250, 250));
        final Runnable layout = new Runnable() {
            public void run() {
                layout(pane);
                panel.doLayout();
            }
        };
        layout.run();
        // The clicked point in viewport coordinates before the zoom.
        Point before = SwingUtilities.convertPoint(canvas, new Point(150, 150), pane.getViewport());
        canvas.setTool(new ZoomInTool());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                press(canvas, 150, 150);
                release(canvas, 150, 150);
                mouse(canvas, MouseEvent.MOUSE_CLICKED, 150, 150, 0, MouseEvent.BUTTON1);
                layout.run();
            }
        });
        // A second layout once the click's queued work has run, so the panel centres the grown
        // canvas.
        SwingUtilities.invokeAndWait(layout);
        // Document point (100,100) was canvas 150 at 100%, and at 150% it is 225.
        assertEquals(before, SwingUtilities.convertPoint(canvas, new Point(225, 225), pane.getViewport()));
    }
}
