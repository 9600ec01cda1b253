/*
 * Checks the fill, marker and filter panels against a live canvas. Each test builds a one-element
 * document, attaches a panel with the panel helper, and changes the panel's control. It then reads
 * the element's style back with the style helper and undoes once, so each change must be exactly
 * one undo step. The opacity test relies on dialogMessage to close the refusal dialog and capture
 * its message.
 */
package renmevan.sketsa.windows.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static renmevan.sketsa.windows.properties.PanelTestSupport.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.swing.button.ColorChooserButton;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * The fill, marker and filter panels write the style of the selection in one undo step.
 * fillOpacityOutOfRangeRefused shows a message dialog and needs a display.
 */
public class StylePanelsTest {

    /**
     * The canvas is set before the selection, the same order the tests use for the marker and
     * filter panels; the panel is returned typed so the caller can keep using it.
     */
    private static <T extends AbstractGraphicsProperties> T panel(T pane, VectorCanvas canvas, SVGElement elt) {
        pane.setVectorCanvas(canvas);
        pane.setSelectionList(list(elt));
        return pane;
    }

    /**
     * A value can sit in the inline style or in a presentation attribute, so both are joined; for
     * fill='#0000ff' this gives "" + "#0000ff", and "" means neither place holds the property.
     */
    private static String style(SVGElement elt, String name) {
        return ((SVGStylable) elt).getStyle().getPropertyValue(name)
                + elt.getAttribute(name);
    }

    @Test
    public void fillColourChangesInOneUndoStep() throws Exception {
        VectorCanvas canvas = canvas("<rect id='r' width='5' height='5' fill='#0000ff'/>");
        SVGElement r = element(canvas, "r");
        FillProperties fill = panel(new FillProperties(), canvas, r);
        ColorChooserButton button = all(fill, ColorChooserButton.class).get(0);
        assertEquals(Color.BLUE, button.getColor());

        // what the button does after an OK pick in its chooser
        button.setColor(Color.RED);
        // The listeners are called directly, because ColorChooserButton.fireActionPerformed would
        // first open a modal colour chooser.
        for (ActionListener l : button.getActionListeners()) {
            l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, null));
        }
        // The colour's letter case is not part of the check; after the undo, the original
        // attribute text must come back exactly, and nothing else must be left to undo.
        assertEquals("#ff0000", style(r, "fill").toLowerCase());
        canvas.getUndoManager().undo();
        assertEquals("#0000ff", style(r, "fill"));
        assertFalse(canvas.getUndoManager().canUndo());
    }

    @Test
    public void fillOpacityOutOfRangeRefused() throws Exception {
        VectorCanvas canvas = canvas("<rect id='r' width='5' height='5'/>");
        SVGElement r = element(canvas, "r");
        FillProperties fill = panel(new FillProperties(), canvas, r);
        // The first text field of the fill panel is its opacity field.
        JTextField opacity = all(fill, JTextField.class).get(0);

        // 1.5 is outside the 0 to 1 range, so a message dialog is expected; dialogMessage closes
        // it and returns its text.
        String message = dialogMessage(() -> enter(opacity, "1.5"));
        assertEquals("Valid opacity value 0.0(fully transparent) - 1.0(fully opaque)", message);
        // Nothing is written for the refused value, and the field shows 1 again.
        assertEquals("", style(r, "fill-opacity"));
        assertEquals("1", opacity.getText());
    }

    @Test
    public void markerPanelUsableWithNothingSelectedThenSetsMarker() throws Exception {
        VectorCanvas canvas = canvas("<defs><marker id='m'/></defs><path id='p' d='M0 0 L9 9' stroke='black'/>");
        SVGElement p = element(canvas, "p");
        MarkerProperties marker = new MarkerProperties();
        marker.setVectorCanvas(canvas);
        // An empty selection has to be accepted before the real one arrives.
        marker.setSelectionList(Collections.EMPTY_LIST);
        marker.setSelectionList(list(p));

        // the first combo is marker-start
        all(marker, JComboBox.class).get(0).setSelectedItem("m");
        // Picking the marker id "m" must write a url reference to it, and one undo must remove it
        // from both the style and the attributes.
        assertEquals("url(#m)", style(p, "marker-start"));
        canvas.getUndoManager().undo();
        assertEquals("", style(p, "marker-start"));
    }

    @Test
    public void filterPanelUsableWithNothingSelectedThenSetsFilter() throws Exception {
        VectorCanvas canvas = canvas("<defs><filter id='f'><feGaussianBlur stdDeviation='1'/></filter></defs>"
                + "<rect id='r' width='5' height='5'/>");
        SVGElement r = element(canvas, "r");
        FilterProperties filter = new FilterProperties();
        filter.setVectorCanvas(canvas);
        filter.setSelectionList(Collections.EMPTY_LIST);
        filter.setSelectionList(list(r));

        // The first combo picks the filter by id, written as url(#f).
        all(filter, JComboBox.class).get(0).setSelectedItem("f");
        assertEquals("url(#f)", style(r, "filter"));
        canvas.getUndoManager().undo();
        assertEquals("", style(r, "filter"));
    }
}
