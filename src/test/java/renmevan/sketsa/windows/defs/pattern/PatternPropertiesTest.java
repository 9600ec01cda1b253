package renmevan.sketsa.windows.defs.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static renmevan.sketsa.windows.defs.DefsTestSupport.*;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;

/**
 * Enter in a field of the pattern panel writes all fields in one undo step.
 */
public class PatternPropertiesTest {

    @Test
    public void patternTileEdited() throws Exception {
        VectorCanvas canvas = canvas("<defs><pattern id='p' x='2' width='10' height='10'><rect width='5' height='5'/></pattern></defs>"
                + "<rect width='50' height='50' fill='url(#p)'/>");
        PatternProperties pane = panel(new PatternProperties(), canvas, "p");
        // A typed x of 0 removes the attribute rather than writing it. The undo below brings back
        // both width 10 and x 2, so all fields were one step.
        field(pane, "xField").setText("0");
        enter(field(pane, "widthField"), "20");

        SVGElement p = element(canvas, "p");
        assertEquals("20", p.getAttribute("width"));
        assertFalse(p.hasAttribute("x"));
        canvas.getUndoManager().undo();
        assertEquals("10", p.getAttribute("width"));
        assertEquals("2", p.getAttribute("x"));
    }
}
