package renmevan.sketsa.windows.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.windows.properties.PanelTestSupport.*;

import java.util.ResourceBundle;

import javax.swing.JTable;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.windows.properties.geometry.CircleGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.ElementGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.EllipseGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.ImageGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.LineGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.PathGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.PolygonGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.PolylineGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.UseGeometryProperties;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegList;

/**
 * The geometry panels: an edit is one undo step and reaches the rendering; refused values change
 * nothing. Tests whose name ends in "Refused" show a message dialog and need a display.
 */
public class GeometryPanelsTest {
    /**
     * Messages are compared with the panels' own bundle, so the tests follow its texts.
     */
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("renmevan.sketsa.windows.properties.geometry.ElementGeometryProperties");

    /**
     * Canvas first, then element, then refresh, which fills the fields from the element.
     */
    private static <T extends ElementGeometryProperties> T panel(T pane, VectorCanvas canvas, SVGElement elt) {
        pane.setVectorCanvas(canvas);
        pane.setSVGElement(elt);
        pane.refreshProperties();
        return pane;
    }

    @Test
    public void circleRadiusAndCentreChangeInOneUndoStep() throws Exception {
        VectorCanvas canvas = canvas("<circle id='c' cx='10' cy='10' r='5'/>");
        SVGElement c = element(canvas, "c");
        CircleGeometryProperties pane = panel(new CircleGeometryProperties(), canvas, c);
        // For the circle, field 0 is cx and field 2 is r.
        assertEquals("5", field(pane, 2).getText());

        // cx is only typed; Enter in the radius field writes both.
        field(pane, 0).setText("0");
        enter(field(pane, 2), "7");
        assertEquals("7", c.getAttribute("r"));
        assertFalse("a centre of 0 is the default and is removed", c.hasAttribute("cx"));
        // Radius 7 gives a rendered width of 14.
        assertEquals(14, canvas.getModel().getGraphicsNode(c).getGeometryBounds().getWidth(), 0.01);

        canvas.getUndoManager().undo();
        assertEquals("5", c.getAttribute("r"));
        assertEquals("10", c.getAttribute("cx"));
        // Nothing left to undo shows that r and cx changed in one step.
        assertFalse(canvas.getUndoManager().canUndo());
    }

    @Test
    public void ellipseNegativeRadiusRefused() throws Exception {
        VectorCanvas canvas = canvas("<ellipse id='e' rx='4' ry='2'/>");
        SVGElement e = element(canvas, "e");
        EllipseGeometryProperties pane = panel(new EllipseGeometryProperties(), canvas, e);

        // Field 2 is rx. The message is the dialog's text.
        String message = dialogMessage(() -> enter(field(pane, 2), "-3"));
        assertEquals(BUNDLE.getString("MSG_NegativeRX.Text"), message);
        assertEquals("4", e.getAttribute("rx"));
        // After the refusal the field is reset from the element.
        assertEquals("the field shows the element again", "4", field(pane, 2).getText());
        assertFalse(canvas.getUndoManager().canUndo());
    }

    @Test
    public void lineInvalidLengthRefusedWithoutWritingOtherFields() throws Exception {
        VectorCanvas canvas = canvas("<line id='l' x1='1' y1='2' x2='30' y2='40' stroke='black'/>");
        SVGElement l = element(canvas, "l");
        LineGeometryProperties pane = panel(new LineGeometryProperties(), canvas, l);

        // x1 is typed, but the invalid x2 (field 2) refuses the whole edit, so x1 stays "1".
        field(pane, 0).setText("5");
        String message = dialogMessage(() -> enter(field(pane, 2), "abc"));
        assertTrue(message, message.contains("abc"));
        assertEquals("1", l.getAttribute("x1"));
        assertEquals("30", l.getAttribute("x2"));
    }

    @Test
    public void polylinePointsChangeInOneUndoStep() throws Exception {
        VectorCanvas canvas = canvas("<polyline id='p' points='0,0 10,10' stroke='black'/>");
        SVGElement p = element(canvas, "p");
        PolylineGeometryProperties pane = panel(new PolylineGeometryProperties(), canvas, p);

        enter(field(pane, 0), "0,0 10,10 20,0");
        assertEquals("0,0 10,10 20,0", p.getAttribute("points"));
        // The points span x from 0 to 20, hence a width of 20.
        assertEquals(20, canvas.getModel().getGraphicsNode(p).getGeometryBounds().getWidth(), 0.01);
        canvas.getUndoManager().undo();
        assertEquals("0,0 10,10", p.getAttribute("points"));
    }

    @Test
    public void polygonChosenByGeometryPanelAndOddPointListRefused() throws Exception {
        VectorCanvas canvas = canvas("<polygon id='p' points='0,0 10,0 10,10'/>");
        SVGElement p = element(canvas, "p");
        GeometryProperties geometry = new GeometryProperties();
        geometry.setVectorCanvas(canvas);
        // The geometry panel picks the polygon panel for the selected element.
        geometry.setSelectionList(list(p));
        assertEquals(1, all(geometry, PolygonGeometryProperties.class).size());

        // field 0 is the id field of the common part
        String message = dialogMessage(() -> enter(field(geometry, 1), "0,0 10"));
        assertEquals(BUNDLE.getString("MSG_InvalidPoints.Text"), message);
        assertEquals("0,0 10,0 10,10", p.getAttribute("points"));
    }

    @Test
    public void rectangleGeometryChangesInOneUndoStep() throws Exception {
        VectorCanvas canvas = canvas("<rect id='r' x='1' y='2' width='3' height='4'/>");
        SVGElement r = element(canvas, "r");
        GeometryProperties geometry = new GeometryProperties();
        geometry.setVectorCanvas(canvas);
        geometry.setSelectionList(list(r));

        // After the id field, fields 1 to 4 are x, y, width and height. Only the Enter on the last
        // one writes, and all four go in together.
        field(geometry, 1).setText("10");
        field(geometry, 2).setText("20");
        field(geometry, 3).setText("30");
        enter(field(geometry, 4), "40");
        assertEquals("10 20 30 40", r.getAttribute("x") + " " + r.getAttribute("y") + " "
                + r.getAttribute("width") + " " + r.getAttribute("height"));
        canvas.getUndoManager().undo();
        assertEquals("1 2 3 4", r.getAttribute("x") + " " + r.getAttribute("y") + " "
                + r.getAttribute("width") + " " + r.getAttribute("height"));
        // Undo also refreshes the panel from the element.
        assertEquals("the panel follows the element", "1", field(geometry, 1).getText());
    }

    @Test
    public void rectangleInvalidCoordinateRefused() throws Exception {
        VectorCanvas canvas = canvas("<rect id='r' x='1' y='2' width='3' height='4'/>");
        SVGElement r = element(canvas, "r");
        GeometryProperties geometry = new GeometryProperties();
        geometry.setVectorCanvas(canvas);
        geometry.setSelectionList(list(r));

        String message = dialogMessage(() -> enter(field(geometry, 1), "abc"));
        assertTrue(message, message.contains("abc"));
        assertEquals("1", r.getAttribute("x"));
        assertEquals("the field shows the element again", "1", field(geometry, 1).getText());
    }

    @Test
    public void useReferenceChangesAndInvalidXRefused() throws Exception {
        VectorCanvas canvas = canvas("<rect id='a' width='5' height='5'/><rect id='b' width='9' height='9'/>"
                + "<use id='u' xlink:href='#a'/>");
        SVGElement u = element(canvas, "u");
        UseGeometryProperties pane = panel(new UseGeometryProperties(), canvas, u);

        // Field 4 is the reference, stored in the xlink namespace.
        enter(field(pane, 4), "#b");
        assertEquals("#b", u.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
        canvas.getUndoManager().undo();
        assertEquals("#a", u.getAttributeNS("http://www.w3.org/1999/xlink", "href"));

        // Field 0 is x. The invalid text is refused and no x attribute is created.
        String message = dialogMessage(() -> enter(field(pane, 0), "abc"));
        assertTrue(message, message.contains("abc"));
        assertFalse(u.hasAttribute("x"));
    }

    @Test
    public void imagePositionAndSizeChange() throws Exception {
        VectorCanvas canvas = canvas("<image id='i' width='4' height='4' xlink:href='data:image/png;base64,"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC'/>");
        SVGElement i = element(canvas, "i");
        ImageGeometryProperties pane = panel(new ImageGeometryProperties(), canvas, i);

        field(pane, 0).setText("5");
        enter(field(pane, 2), "20");
        assertEquals("5", i.getAttribute("x"));
        assertEquals("20", i.getAttribute("width"));
        canvas.getUndoManager().undo();
        assertEquals("4", i.getAttribute("width"));
        // x was absent before the edit, so the undo removes it again rather than writing a value.
        assertFalse(i.hasAttribute("x"));
    }

    @Test
    public void pathPointChanges() throws Exception {
        VectorCanvas canvas = canvas("<path id='p' d='M 10 10 L 50 50' stroke='black'/>");
        SVGElement p = element(canvas, "p");
        PathGeometryProperties pane = panel(new PathGeometryProperties(), canvas, p);

        JTable table = all(pane, JTable.class).get(0);
        // Selecting row 1, the L segment, makes field 0 edit its x, which goes from 50 to 60.
        table.getSelectionModel().setSelectionInterval(1, 1);
        enter(field(pane, 0), "60");
        SVGPathSegList segs = ((SVGPathElement) p).getPathSegList();
        assertEquals(60f, ((SVGPathSegLinetoAbs) segs.getItem(1)).getX(), 0f);
        canvas.getUndoManager().undo();
        assertEquals(50f, ((SVGPathSegLinetoAbs) ((SVGPathElement) p).getPathSegList().getItem(1)).getX(), 0f);
    }
}
