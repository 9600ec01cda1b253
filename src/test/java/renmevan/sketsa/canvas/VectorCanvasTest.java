/*
 * Builds canvases from SVG text parsed in memory by Batik, paints them into RGB images and checks
 * sampled pixels for rendering, zoom and grid. Selection commands are driven by setting the
 * selection list directly, and failing commands are checked for their exception and for leaving
 * the DOM as it was. The helpers canvas, paint, select and childIds are shared by every test in
 * the class.
 */
package renmevan.sketsa.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/** The canvas renders its document at the zoom factor and edits the selection. */
public class VectorCanvasTest {

    /**
     * Wraps the content in a 100 by 50 root so pixel coordinates equal document units at zoom 1.
     * The SVG text comes from the StringReader; the URI serves as the document's address. The
     * white background makes unpainted pixels read as 0xffffff.
     */
    static VectorCanvas canvas(String content) throws Exception {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        SVGDocument doc = factory.createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50'>" + content + "</svg>"));
        VectorCanvas canvas = new VectorCanvas();
        canvas.setBackground(Color.WHITE);
        canvas.setSVGDocument(doc);
        return canvas;
    }

    /**
     * Uses the preferred size because it already includes the zoom factor, so the image covers the
     * whole scaled document.
     */
    private static BufferedImage paint(VectorCanvas canvas) {
        canvas.setSize(canvas.getPreferredSize());
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        canvas.paint(g2d);
        g2d.dispose();
        return image;
    }

    /**
     * Replaces the whole selection with the elements looked up by id, in the order given.
     */
    private static void select(VectorCanvas canvas, String... ids) {
        List<SVGElement> list = new ArrayList<SVGElement>();
        for (String id : ids) {
            list.add((SVGElement) canvas.getSVGDocument().getElementById(id));
        }
        canvas.getCanvasSelection().setSelectionList(list);
    }

    /**
     * Casts every child to Element, so the parent must hold elements only; the test documents keep
     * no whitespace text between tags.
     */
    private static List<String> childIds(Element parent) {
        List<String> ids = new ArrayList<String>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            ids.add(((Element) n).getAttribute("id"));
        }
        return ids;
    }

    @Test
    public void documentRenders() throws Exception {
        VectorCanvas canvas = canvas("<rect x='10' y='10' width='20' height='20' fill='#ff0000'/>");
        BufferedImage image = paint(canvas);
        assertEquals(new Dimension(100, 50), new Dimension(image.getWidth(), image.getHeight()));
        // The rectangle spans 10 to 30 on both axes: (20,20) falls inside it, and (50,20) lies
        // beyond it on white paper.
        assertEquals(0xff0000, image.getRGB(20, 20) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(50, 20) & 0xffffff);
    }

    @Test
    public void useFollowsTheElementItShows() throws Exception {
        // The use element draws a copy of r shifted by 50, covering x 60 to 80, so (70,20) samples
        // the copy rather than the original.
        VectorCanvas canvas = canvas("<rect id='r' x='10' y='10' width='20' height='20' fill='#ff0000'/>"
                + "<use xmlns:xlink='http://www.w3.org/1999/xlink' xlink:href='#r' x='50'/>");
        canvas.getSVGDocument().getElementById("r").setAttributeNS(null, "fill", "#0000ff");
        // The fill of r is changed through the DOM and then refresh is called; the copy must turn
        // blue as well.
        canvas.refresh();
        assertEquals(0x0000ff, paint(canvas).getRGB(70, 20) & 0xffffff);
    }

    @Test
    public void zoomScalesViewAndRendering() throws Exception {
        VectorCanvas canvas = canvas("<rect x='10' y='10' width='20' height='20' fill='#ff0000'/>");
        // At factor 2 the image doubles to 200 by 100 and the rectangle covers pixels 20 to 60:
        // (55,55) falls inside it, (65,65) beyond it.
        canvas.setZoomFactor(2);
        BufferedImage image = paint(canvas);
        assertEquals(new Dimension(200, 100), new Dimension(image.getWidth(), image.getHeight()));
        assertEquals(0xff0000, image.getRGB(55, 55) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(65, 65) & 0xffffff);
        // a DOM edit shows at once, and growing the document resizes the canvas
        canvas.getModel().getSVGSVGElement().setAttributeNS(null, "width", "150");
        canvas.refresh();
        // The new width 150 and the unchanged height 50, doubled, give 300 by 100.
        assertEquals(new Dimension(300, 100), canvas.getPreferredSize());
    }

    @Test
    public void gridLetsAStrokeOnAGridLineShow() throws Exception {
        // The stroke lies along y 20 with width 2, so it covers about y 19 to 21; a minor grid
        // line presumably runs through y 20 as well.
        VectorCanvas canvas = canvas("<line x1='0' y1='20' x2='100' y2='20' stroke='#000000' stroke-width='2'/>");
        canvas.setGridVisible(true);
        BufferedImage image = paint(canvas);
        // a snapped stroke lies on a grid line and stays dark; plain paper only tints
        assertTrue((image.getRGB(55, 20) & 0xff) < 60);
        assertTrue((image.getRGB(55, 25) & 0xff) > 200);
    }

    @Test
    public void impossibleCommandsThrowReadableMessages() throws Exception {
        // a sits directly in the root while b sits inside g, so the two selected elements have
        // different parents.
        VectorCanvas canvas = canvas("<line id='a'/><g id='g'><line id='b'/></g>");
        select(canvas, "a", "b");
        try {
            canvas.groupSelection();
            fail();
        } catch (IllegalStateException ex) {
            assertEquals("Only elements that share the same parent can be grouped.", ex.getMessage());
        }
        // a is a plain line, not a group, so ungrouping it must fail.
        select(canvas, "a");
        try {
            canvas.ungroupSelection();
            fail();
        } catch (IllegalStateException ex) {
            assertNotNull(ex.getMessage());
        }
        // The selection holds the root svg element itself.
        canvas.getCanvasSelection().setSelectionList(new ArrayList<SVGElement>(
                Arrays.asList((SVGElement) canvas.getSVGDocument().getDocumentElement())));
        try {
            canvas.moveTopSelection();
            fail();
        } catch (IllegalStateException ex) {
            assertNotNull(ex.getMessage());
        }
        // nothing was changed by the failed commands
        assertEquals(Arrays.asList("a", "g"), childIds(canvas.getSVGDocument().getDocumentElement()));
    }
}
