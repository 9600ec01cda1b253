/*
 * Exercises the text style panel on a canvas. It covers styling a typed character range, restyling
 * a mixed selection through the window that follows the active editor, refusing a bad font size,
 * and keeping edited font sets. Results are read as computed CSS values, so inherited and default
 * values count as well as written ones. Tests that open dialogs hand them to the answer helper,
 * which handles each showing dialog and then disposes it. The font set test saves the shared
 * FontSetOptions list first and restores it afterwards.
 */
package renmevan.sketsa.windows.textstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.canvas;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.last;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.Timer;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.text.TextTestSupport;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.options.FontSetOptions;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.junit.Test;
import org.openide.awt.UndoRedo;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;

/**
 * The text style panel on a canvas: range and selection writes, and the font sets.
 * invalidSizeIsRefused and editedFontSetsAreKept show dialogs and need a display.
 */
public class TextStylePropertiesTest {

    /**
     * The document element is cast to ViewCSS to ask for the computed style; for a text element
     * with no font-size this yields "12", as the window test expects.
     */
    private static String computed(Element e, String name) {
        ViewCSS view = (ViewCSS) e.getOwnerDocument().getDocumentElement();
        return view.getComputedStyle(e, null).getPropertyValue(name);
    }

    /**
     * Depth-first search: a component is listed before the matches inside it, which fixes the
     * index order that combo relies on.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** The combo of a property: 0 family, 1 size, 2 weight, 3 style, 4 anchor, 5 decoration. */
    private static JComboBox combo(TextStyleProperties panel, int n) {
        return all(panel, JComboBox.class).get(n);
    }

    /**
     * setVectorCanvas is called twice with the same canvas, so the panel must stay working when
     * handed a canvas it already has.
     */
    private static TextStyleProperties panel(VectorCanvas canvas) {
        TextStyleProperties panel = new TextStyleProperties();
        panel.setVectorCanvas(canvas);
        // again, as the window does for an unchanged editor
        panel.setVectorCanvas(canvas);
        return panel;
    }

    @Test
    public void selectRangeAndMakeItBold() throws Exception {
        VectorCanvas canvas = TextTestSupport.typed("Hello");
        TextStyleProperties panel = panel(canvas);
        // After typing, two Shift+Left presses extend the selection back over two characters,
        // which the later asserts expect to be "lo".
        TextTestSupport.key(canvas, KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
        TextTestSupport.key(canvas, KeyEvent.VK_LEFT, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
        // The weight combo reports the selected range's weight.
        assertEquals("normal", combo(panel, 2).getSelectedItem());

        combo(panel, 2).setSelectedItem("bold");
        SVGElement text = last(canvas);
        assertEquals("Hello ", text.getTextContent());
        Node bold = null;
        // Exactly one child must compute to weight 700; assertNull fails on a second bold child.
        for (Node n = text.getFirstChild(); n != null; n = n.getNextSibling()) {
            String weight = computed((Element) n, "font-weight");
            if ("700".equals(weight)) {
                assertNull(bold);
                bold = n;
            }
        }
        // Making the range bold must wrap just "lo" in a tspan and record it as a single "Change
        // Text Attribute" edit.
        assertEquals("tspan", bold.getLocalName());
        assertEquals("lo", bold.getTextContent());
        assertEquals("Change Text Attribute", canvas.getUndoManager().getUndoPresentationName());
    }

    @Test
    public void changeFontFamilyAndSizeInTheWindow() throws Exception {
        // Text a has font-size 10, and text b has none, so it computes to 12; the rect is in the
        // selection but has no text.
        final VectorCanvas canvas = canvas("<text id='a' x='10' y='50' font-size='10'>Hi</text>"
                + "<text id='b' x='10' y='90'>Ho</text><rect id='r' width='5' height='5'/>");
        List<SVGElement> selection = new ArrayList<SVGElement>();
        for (String id : new String[] {"a", "b", "r"}) {
            selection.add((SVGElement) canvas.getSVGDocument().getElementById(id));
        }
        final UndoRedo undoRedo = new UndoRedo.Manager();
        SVGEditorCookie cookie = new SVGEditorCookie() {
            public VectorCanvas getVectorCanvas() { return canvas; }
            public CanvasTopComponent getVectorCanvasTopComponent() { return null; }
            public UndoRedo getUndoRedo() { return undoRedo; }
            public boolean isOpened() { return true; }
            public SVGDataObject getSVGDataObject() { return null; }
        };
        // the window follows the active editor
        TextStyleTopComponent window = TextStyleTopComponent.findInstance();
        // The window is expected to follow this activated top component, take its undo/redo and
        // hold its own TextStyleProperties panel.
        new TopComponent(Lookups.singleton(cookie)).requestActive();
        assertSame(undoRedo, window.getUndoRedo());
        TextStyleProperties panel = all(window, TextStyleProperties.class).get(0);
        canvas.getCanvasSelection().setSelectionList(selection);
        // sizes differ: blank; the family is the same
        assertNull(combo(panel, 1).getSelectedItem());
        assertEquals("Arial, Helvetica, sans-serif", combo(panel, 0).getSelectedItem());

        combo(panel, 0).setSelectedItem("Courier New, monospace");
        combo(panel, 1).setSelectedItem("20");
        // Only the two text elements get the new size and family; the rect gains neither a
        // font-size attribute nor a style.
        for (SVGElement e : selection.subList(0, 2)) {
            assertEquals("20", computed(e, "font-size"));
            assertEquals("\"Courier New\",monospace", computed(e, "font-family"));
        }
        assertEquals("", selection.get(2).getAttribute("font-size") + selection.get(2).getAttribute("style"));
        assertEquals("20", combo(panel, 1).getSelectedItem());

        // The first undo takes back the size (10 and 12 again), the second the family, and then
        // nothing is left: each combo change is one undo step.
        canvas.getUndoManager().undo();
        assertEquals("10", computed(selection.get(0), "font-size"));
        assertEquals("12", computed(selection.get(1), "font-size"));
        canvas.getUndoManager().undo();
        // Quotes are stripped so the check does not depend on how the computed family list is
        // quoted.
        assertEquals("Arial,Helvetica,sans-serif", computed(selection.get(1), "font-family").replace("\"", ""));
        assertFalse(canvas.getUndoManager().canUndo());
    }

    @Test
    public void invalidSizeIsRefused() throws Exception {
        VectorCanvas canvas = canvas("<text id='t' x='10' y='50'>Hi</text>");
        SVGElement t = (SVGElement) canvas.getSVGDocument().getElementById("t");
        TextStyleProperties panel = panel(canvas);
        canvas.getCanvasSelection().setSelectionList(new ArrayList<SVGElement>(Collections.singletonList(t)));
        assertEquals("12", combo(panel, 1).getSelectedItem());
        String[] title = new String[1];
        // "big" is not a size, so a dialog titled "Value Error" is expected; nothing is written,
        // the combo returns to 12 and no undo step exists.
        answer(() -> combo(panel, 1).setSelectedItem("big"), dialog -> title[0] = dialog.getTitle());
        assertEquals("Value Error", title[0]);
        assertEquals("", t.getAttribute("font-size") + t.getAttribute("style"));
        assertEquals("12", combo(panel, 1).getSelectedItem());
        assertFalse(canvas.getUndoManager().canUndo());
    }

    /** Runs an action that shows a modal dialog (needs a display); the dialog is handled then closed. */
    private static void answer(Runnable action, java.util.function.Consumer<JDialog> handler) {
        // A modal dialog blocks action.run in its own event loop, during which this timer still
        // fires every 100 ms, hands each showing dialog to the handler and disposes it; the
        // finally stops the timer even if the action throws.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    handler.accept((JDialog) w);
                    w.dispose();
                }
            }
        });
        timer.start();
        try {
            action.run();
        } finally {
            timer.stop();
        }
    }

    @Test
    public void editedFontSetsAreKept() throws Exception {
        // FontSetOptions is a shared instance, so its list is saved, emptied for the test and
        // restored in the finally.
        FontSetOptions options = FontSetOptions.getInstance();
        List<List<String>> saved = options.getFontSetList();
        options.setFontSetList(Collections.<List<String>>emptyList());
        try {
            TextStyleProperties panel = new TextStyleProperties();
            // With no font sets, the family combo has no items.
            assertEquals(0, combo(panel, 0).getItemCount());
            answer(() -> button(panel, "...").doClick(), dialog -> {
                FontChooserPane pane = all(dialog, FontChooserPane.class).get(0);
                button(pane, "New font set").doClick();
                // Only lists with more than five entries are used to pick fonts from; the two
                // fonts are added to the new set one by one.
                for (JList list : all(pane, JList.class)) {
                    if (list.getModel().getSize() > 5) {
                        for (String font : new String[] {"monospace", "serif"}) {
                            list.setSelectedValue(font, false);
                            button(pane, "Add the font to the set").doClick();
                        }
                    }
                }
                button(dialog, "OK").doClick();
            });
            // The chooser's OK must store one set of the two fonts, and the combo shows it as the
            // names joined by ", ".
            assertEquals(Arrays.asList(Arrays.asList("monospace", "serif")), options.getFontSetList());
            assertEquals("monospace, serif", combo(panel, 0).getItemAt(0));
            // a panel made after a restart offers them too
            assertEquals("monospace, serif", combo(new TextStyleProperties(), 0).getItemAt(0));
        } finally {
            options.setFontSetList(saved);
        }
    }

    /** The button with the given text or tooltip. */
    private static AbstractButton button(Container c, String name) {
        // Matches on text or tooltip, so icon-only buttons can be found; the first match wins, and
        // no match fails the test with the name looked for.
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (name.equals(b.getText()) || name.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError(name);
    }
}
