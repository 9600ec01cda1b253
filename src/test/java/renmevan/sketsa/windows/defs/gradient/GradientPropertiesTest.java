package renmevan.sketsa.windows.defs.gradient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.windows.defs.DefsTestSupport.*;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * Gradient panels: stops are edited through the stop table, the geometry through the fields.
 * badStopOffsetRefused shows a message dialog and needs a display.
 */
public class GradientPropertiesTest {

    /**
     * Two stops, blue at 0 and white at 1. The tests count on there being 2 rows and on the second
     * stop's offset being "1".
     */
    private static final String LINEAR = "<defs><linearGradient id='g'>"
            + "<stop offset='0' stop-color='#0000ff'/><stop offset='1' stop-color='#ffffff'/>"
            + "</linearGradient></defs>";

    /**
     * Clicks every button whose action command matches, not only the first one found.
     */
    private static void click(JPanel pane, String command) {
        for (JButton b : all(pane, JButton.class)) {
            if (command.equals(b.getActionCommand())) b.doClick();
        }
    }

    private static NodeList stops(VectorCanvas canvas) {
        return element(canvas, "g").getElementsByTagName("stop");
    }

    /**
     * The colour may sit in the style or in the attribute. Joining both and lowercasing lets one
     * comparison accept either, as long as only one of them is set.
     */
    private static String stopColor(Element stop) {
        return (((SVGStylable) stop).getStyle().getPropertyValue("stop-color") + stop.getAttribute("stop-color")).toLowerCase();
    }

    @Test
    public void linearGradientStopsEdited() throws Exception {
        VectorCanvas canvas = canvas(LINEAR);
        LinearGradientProperties pane = panel(new LinearGradientProperties(), canvas, "g");
        GradientStopTable table = all(pane, GradientStopTable.class).get(0);
        assertEquals(2, table.getRowCount());

        // Column 1 holds the colour and column 0 the offset. The offset is written as typed,
        // percent sign included.
        table.setValueAt(Color.RED, 0, 1);
        table.setValueAt("40%", 0, 0);
        assertEquals("#ff0000", stopColor((Element) stops(canvas).item(0)));
        assertEquals("40%", ((Element) stops(canvas).item(0)).getAttribute("offset"));

        click(pane, "add");
        assertEquals(3, stops(canvas).getLength());
        assertEquals(3, table.getRowCount());

        // Removing the selected row 0 drops the edited red stop, so the white stop must then come
        // first in the document.
        table.setRowSelectionInterval(0, 0);
        click(pane, "remove");
        assertEquals(2, stops(canvas).getLength());
        assertEquals("#ffffff", stopColor((Element) stops(canvas).item(0)));
    }

    @Test
    public void badStopOffsetRefused() throws Exception {
        VectorCanvas canvas = canvas(LINEAR);
        final GradientStopTable table = all(panel(new LinearGradientProperties(), canvas, "g"), GradientStopTable.class).get(0);
        // The out-of-range offset raises a dialog, and its text is returned. The stop must keep
        // offset "1".
        String message = answerDialog(new Runnable() {
            public void run() {
                table.setValueAt("150%", 1, 0);
            }
        }, null);
        assertTrue(message, message.contains("0-100%"));
        assertEquals("1", ((Element) stops(canvas).item(1)).getAttribute("offset"));
    }

    @Test
    public void radialGradientCentreAndRadiusChanged() throws Exception {
        VectorCanvas canvas = canvas("<defs><radialGradient id='g'><stop offset='0'/></radialGradient></defs>");
        RadialGradientProperties pane = panel(new RadialGradientProperties(), canvas, "g");
        // cx and cy are only typed; Enter in rField writes all three. Percentages come back as
        // "30.0%", while a plain number keeps its text "0.2".
        field(pane, "cxField").setText("30%");
        field(pane, "cyField").setText("0.2");
        enter(field(pane, "rField"), "40%");

        SVGElement g = element(canvas, "g");
        assertEquals("30.0%", g.getAttribute("cx"));
        assertEquals("0.2", g.getAttribute("cy"));
        assertEquals("40.0%", g.getAttribute("r"));
        // All three attributes are one undo step, under this name.
        assertEquals("Change Radial Gradient attributes", canvas.getUndoManager().getUndoPresentationName());
    }
}
