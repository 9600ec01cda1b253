/*
 * Checks the definitions window against a canvas made active through a stand-alone component whose
 * lookup holds an editor cookie. The window must list that canvas's definitions. Editing a
 * gradient stop must change how the shape using it renders, and undo must reload the editor.
 * Adding a filter from the add menu must put it into defs in one undo step and select it.
 */
package renmevan.sketsa.windows.defs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static renmevan.sketsa.windows.defs.DefsTestSupport.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;
import renmevan.sketsa.windows.canvas.CanvasUndoRedo;
import renmevan.sketsa.windows.defs.filter.FilterProperties;
import renmevan.sketsa.windows.defs.gradient.GradientStopTable;
import renmevan.sketsa.windows.defs.gradient.LinearGradientProperties;

import org.junit.Test;
import org.openide.awt.UndoRedo;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;
import org.w3c.dom.Element;

/**
 * The window lists the definitions of the active canvas, shows the editor of the selected one,
 * adds new ones, and makes the canvas show a changed definition where it is used.
 */
public class DefsTopComponentTest {

    /** The colour the canvas renders for the element at its top left corner. */
    private static Color rendered(VectorCanvas canvas, String id) {
        // A 10 by 10 image is enough, because only pixel (1, 1) is read, which lies inside a shape
        // drawn at the origin.
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Only the element's own graphics node is painted, so nothing else in the drawing can
        // affect the pixel.
        canvas.getModel().getGraphicsNode(element(canvas, id)).paint(g);
        g.dispose();
        return new Color(image.getRGB(1, 1));
    }

    @Test
    public void editsDefinitionsOfActiveCanvas() throws Exception {
        // Both stops are blue, so the rect renders solid blue at any point; both must later be
        // changed for the pixel to turn red.
        final VectorCanvas canvas = canvas("<defs><linearGradient id='g'><stop offset='0' stop-color='#0000ff'/>"
                + "<stop offset='1' stop-color='#0000ff'/></linearGradient></defs>"
                + "<rect id='r' width='50' height='50' fill='url(#g)'/>");
        final UndoRedo undoRedo = new CanvasUndoRedo(canvas);
        // The cookie hands the window this canvas and its undo support; the unused members return
        // null.
        SVGEditorCookie cookie = new SVGEditorCookie() {
            public VectorCanvas getVectorCanvas() { return canvas; }
            public CanvasTopComponent getVectorCanvasTopComponent() { return null; }
            public UndoRedo getUndoRedo() { return undoRedo; }
            public boolean isOpened() { return true; }
            public SVGDataObject getSVGDataObject() { return null; }
        };
        DefsTopComponent window = DefsTopComponent.findInstance();
        // Activating a new component whose lookup holds the cookie is what makes the window pick
        // up this canvas, as the list size checked next shows.
        new TopComponent(Lookups.singleton(cookie)).requestActive();
        JList list = all(window, JList.class).get(0);
        assertEquals(1, list.getModel().getSize());
        assertEquals(Color.BLUE, rendered(canvas, "r"));

        // a stop colour changed in the editor shows where the gradient is used
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        LinearGradientProperties pane = all(window, LinearGradientProperties.class).get(0);
        GradientStopTable table = all(pane, GradientStopTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // Column 1 of the stop table holds the stop colour; both rows are set to red.
            table.setValueAt(Color.RED, 0, 1);
            table.setValueAt(Color.RED, 1, 1);
        });
        // The re-render is queued on the event thread, so it is flushed before the pixel is read.
        flushEvents();
        assertEquals(Color.RED, rendered(canvas, "r"));

        // undo from this window reloads the editor
        JTextField x2Field = field(pane, "x2Field");
        // The x2 text shown before the edit, which undo must bring back.
        String x2 = x2Field.getText();
        SwingUtilities.invokeAndWait(() -> enter(x2Field, "50%"));
        // The attribute is written normalised, so "50%" is stored as "50.0%".
        assertEquals("50.0%", element(canvas, "g").getAttribute("x2"));
        String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            // The undo and the read of the field happen in one event task, so the editor must be
            // reloaded by the time undo returns.
            window.getUndoRedo().undo();
            shown[0] = x2Field.getText();
        });
        flushEvents();
        assertEquals(x2, shown[0]);

        // a new filter goes into defs with a unique id, in one undo step, and is shown
        Field menu = DefsTopComponent.class.getDeclaredField("addMenu");
        menu.setAccessible(true);
        // Item 4 of the private add menu is the one the test expects to add a filter, as the
        // checks below show.
        JMenuItem filterItem = (JMenuItem) ((JPopupMenu) menu.get(window)).getComponent(4);
        SwingUtilities.invokeAndWait(() -> filterItem.doClick());
        flushEvents();
        // The new filter goes into defs right after gradient g, and it gets the id "filter1".
        Element filter = (Element) element(canvas, "g").getNextSibling();
        assertEquals("filter", filter.getLocalName());
        assertEquals("filter1", filter.getAttribute("id"));
        // The add must be recorded as a single undo step named "Add Definition".
        assertEquals("Add Definition", canvas.getUndoManager().getUndoPresentationName());
        assertEquals(2, list.getModel().getSize());
        assertSame(filter, list.getSelectedValue());
        // The new filter is selected in the list, and the window shows exactly one filter editor.
        assertEquals(1, all(window, FilterProperties.class).size());
    }
}
