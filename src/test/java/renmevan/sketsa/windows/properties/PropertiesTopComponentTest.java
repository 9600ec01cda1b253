/*
 * Checks that the properties window follows whichever top component is active. A bare TopComponent
 * holding an editor cookie in its lookup is made active, and the window is expected to take the
 * cookie's undo/redo. Selection changes on that cookie's canvas are then expected to show up as
 * label text in the window. The window is fetched with findInstance before the activation it has
 * to follow.
 */
package renmevan.sketsa.windows.properties;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.windows.properties.PanelTestSupport.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.junit.Test;
import org.openide.awt.UndoRedo;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

/**
 * The window follows the active editor's canvas and its selection.
 */
public class PropertiesTopComponentTest {

    /**
     * Gathers the text of every JLabel at any depth in the window, in component order, so the
     * asserts can look for a label without knowing the layout.
     */
    private static List<String> labels(PropertiesTopComponent window) {
        List<String> texts = new ArrayList<String>();
        for (JLabel label : all(window, JLabel.class)) texts.add(label.getText());
        return texts;
    }

    @Test
    public void followsActiveCanvasAndItsSelection() throws Exception {
        final VectorCanvas canvas = canvas("<rect id='r' width='5' height='5'/>");
        final UndoRedo undoRedo = new UndoRedo.Manager();
        // Only the canvas and the undo/redo matter here; the editor top component and the data
        // object are null, and the editor reports itself as opened.
        SVGEditorCookie cookie = new SVGEditorCookie() {
            public VectorCanvas getVectorCanvas() { return canvas; }
            public CanvasTopComponent getVectorCanvasTopComponent() { return null; }
            public UndoRedo getUndoRedo() { return undoRedo; }
            public boolean isOpened() { return true; }
            public SVGDataObject getSVGDataObject() { return null; }
        };
        PropertiesTopComponent window = PropertiesTopComponent.findInstance();
        new TopComponent(Lookups.singleton(cookie)).requestActive();
        assertSame(undoRedo, window.getUndoRedo());

        // One selected rect should be named by a "<rect>" label; the whole label list is the
        // failure message, so a failure shows what was there instead.
        canvas.getCanvasSelection().setSelectionList(list(element(canvas, "r")));
        assertTrue(labels(window).toString(), labels(window).contains("<rect>"));

        canvas.getCanvasSelection().clearSelection();
        assertTrue(labels(window).toString(), labels(window).contains("0 object(s) selected"));
    }
}
