package renmevan.sketsa.windows.defs.marker;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.windows.defs.DefsTestSupport.*;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;

/**
 * Enter in a field of the marker panel writes the marker attributes.
 */
public class MarkerPropertiesTest {

    @Test
    public void markerSizeAndReferencePointEdited() throws Exception {
        VectorCanvas canvas = canvas("<defs><marker id='m'><circle r='1'/></marker></defs>"
                + "<line x2='50' y2='50' stroke='black' marker-end='url(#m)'/>");
        MarkerProperties pane = panel(new MarkerProperties(), canvas, "m");
        // refX is only typed; Enter in widthField writes it as well, in a single undo step with
        // this name. The line gives the marker a use on the canvas.
        field(pane, "refXField").setText("1.5");
        enter(field(pane, "widthField"), "6");

        SVGElement m = element(canvas, "m");
        assertEquals("6", m.getAttribute("markerWidth"));
        assertEquals("1.5", m.getAttribute("refX"));
        assertEquals("Change Marker properties", canvas.getUndoManager().getUndoPresentationName());
    }
}
