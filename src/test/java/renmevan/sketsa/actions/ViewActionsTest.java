/*
 * Exercises View menu actions against real canvases built by the fixtures. Zoom actions are bound
 * to a VectorCanvas and performed directly, while grid, snap and ruler actions are bound to a
 * whole canvas window and clicked with a synthetic ActionEvent. The grid is checked by painting
 * the canvas into an image and sampling one pixel before and after the toggle. Every UI step goes
 * through EditorFixture.run, and each test builds its own canvas or window.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.actions.CanvasWindowFixture.*;
import static renmevan.sketsa.tool.EditorFixture.find;
import static renmevan.sketsa.tool.EditorFixture.run;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;

import renmevan.sketsa.canvas.Ruler;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.DrawTestSupport;
import renmevan.sketsa.canvas.tool.RectangleTool;
import renmevan.sketsa.tool.EditorFixture;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.actions.BooleanStateAction;
import org.openide.util.actions.SystemAction;
import org.w3c.dom.svg.SVGElement;

/**
 * The View menu jobs: zoom presets and steps, and the grid, snap and ruler toggles.
 */
public class ViewActionsTest {

    /**
     * Gives each test a fresh directory, so the document file of the zoom test never outlives that
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Clicks a check item of the View menu. */
    private static void click(BooleanStateAction action) throws Exception {
        // The action is both the event source and the receiver, and the command string is null;
        // the toggle itself happens inside actionPerformed.
        run(() -> action.actionPerformed(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, null)));
    }

    /** Chooses a zoom item of the View menu. */
    private static void zoom(Class<? extends AbstractZoomAction> type, VectorCanvas canvas) throws Exception {
        // SystemAction.get returns the shared instance of the class, so bind must attach it to
        // this canvas before it is performed.
        AbstractZoomAction action = EditorFixture.bind(SystemAction.get(type), canvas);
        run(() -> action.performAction());
    }

    /**
     * Paints the whole canvas at its preferred size and returns one pixel as 0xRRGGBB. setSize
     * comes first because paint draws into the component's current bounds, and a BufferedImage of
     * width or height zero would throw.
     */
    private static int pixel(VectorCanvas canvas, int x, int y) {
        canvas.setSize(canvas.getPreferredSize());
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        canvas.paint(g2d);
        g2d.dispose();
        // getRGB also returns an alpha byte, so the mask leaves only the colour; white is then
        // 0xffffff.
        return image.getRGB(x, y) & 0xffffff;
    }

    @Test
    public void zoomTo200PercentAndBackWithZoomInAndZoomOut() throws Exception {
        VectorCanvas canvas = EditorFixture.canvas("<rect width='20' height='20'/>", new File(folder.getRoot(), "test.svg"));
        zoom(Zoom200PercentAction.class, canvas);
        assertEquals(2.0, canvas.getZoomFactor(), 1e-9);
        // A preferred size of 400 by 400 at factor 2 means the document area is 200 by 200 at
        // 100%.
        assertEquals(new Dimension(400, 400), canvas.getPreferredSize());
        // From the preset 2.0, one step in lands on the next preset, 3.0, and one step out goes
        // back to 2.0.
        zoom(ZoomInAction.class, canvas);
        assertEquals(3.0, canvas.getZoomFactor(), 1e-9);
        zoom(ZoomOutAction.class, canvas);
        assertEquals(2.0, canvas.getZoomFactor(), 1e-9);
        // past the last preset either way the zoom stays where it is
        zoom(Zoom800PercentAction.class, canvas);
        zoom(ZoomInAction.class, canvas);
        assertEquals(8.0, canvas.getZoomFactor(), 1e-9);
        zoom(Zoom5PercentAction.class, canvas);
        zoom(ZoomOutAction.class, canvas);
        assertEquals(0.05, canvas.getZoomFactor(), 1e-9);
    }

    @Test
    public void ctrlWheelStepsFromATypedZoomToTheNextPreset() throws Exception {
        CanvasTopComponent tc = window("");
        JComboBox combo = find(tc, JComboBox.class);
        JScrollPane pane = find(tc, JScrollPane.class);
        // The combo text is read as a percentage: "120" gives factor 1.2.
        run(() -> combo.setSelectedItem("120"));
        assertEquals(1.2, tc.getVectorCanvas().getZoomFactor(), 1e-9);
        // Arguments after the position are click count 0, no popup, unit scroll, scroll amount 3
        // and wheel rotation 1; with Ctrl held, that single notch zooms one step in. The event
        // goes to the scroll pane, not to the canvas.
        run(() -> pane.dispatchEvent(new MouseWheelEvent(pane, MouseEvent.MOUSE_WHEEL, 0, InputEvent.CTRL_DOWN_MASK,
                5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1)));
        // From the typed 1.2, one step goes to 1.5, the next preset above it.
        assertEquals(1.5, tc.getVectorCanvas().getZoomFactor(), 1e-9);
    }

    @Test
    public void gridShowsAndSnapPutsADrawnShapeOnGridPoints() throws Exception {
        CanvasTopComponent tc = window("");
        VectorCanvas canvas = tc.getVectorCanvas();
        assertEquals(0xffffff, pixel(canvas, 10, 5));
        // Before this click the pixel at (10,5) is plain white paper; afterwards grid painting
        // changes it.
        click(bind(SystemAction.get(ShowGridAction.class), tc));
        assertTrue(canvas.isGridVisible());
        assertFalse(0xffffff == pixel(canvas, 10, 5));

        click(bind(SystemAction.get(SnapToGridAction.class), tc));
        run(() -> canvas.setTool(new RectangleTool()));
        // With grid points every 10 units, the press at (21,19) rounds to (20,20) and the release
        // at (48,52) to (50,50), giving the asserted 30 by 30 rectangle.
        DrawTestSupport.stroke(canvas, 21, 19, 48, 52);
        SVGElement rect = DrawTestSupport.last(canvas);
        // pressed at (21,19) and released at (48,52): both corners go to the nearest grid points
        assertEquals(new Rectangle2D.Float(20, 20, 30, 30), new Rectangle2D.Float(Float.parseFloat(rect.getAttribute("x")),
                Float.parseFloat(rect.getAttribute("y")), Float.parseFloat(rect.getAttribute("width")),
                Float.parseFloat(rect.getAttribute("height"))));
    }

    @Test
    public void rulerShowsAndHides() throws Exception {
        CanvasTopComponent tc = window("");
        // The same bound instance is clicked twice: the first click shows the ruler, the second
        // hides it.
        ShowRulerAction action = bind(SystemAction.get(ShowRulerAction.class), tc);
        click(action);
        assertTrue(tc.isRulerVisible());
        assertNotNull(find(tc, Ruler.class));
        click(action);
        // Hiding takes the Ruler component out of the window, so the search no longer finds it.
        assertNull(find(tc, Ruler.class));
    }
}
