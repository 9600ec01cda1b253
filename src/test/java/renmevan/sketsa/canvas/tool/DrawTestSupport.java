package renmevan.sketsa.canvas.tool;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.StringReader;

import renmevan.sketsa.canvas.VectorCanvas;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/** Shared set-up of the drawing and point tool tests: a canvas and synthetic mouse events. */
public final class DrawTestSupport {
    private DrawTestSupport() {
    }

    /** A canvas showing a 200x200 document with the given content. */
    public static VectorCanvas canvas(String content) throws Exception {
        // The parser comes from Batik's resource descriptor, so the test reads markup with the
        // same parser class that Batik uses for files.
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        // The URI only names the document. The markup comes from the reader, wrapped in a 200x200
        // root that holds the given content.
        SVGDocument doc = factory.createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' width='200' height='200'>" + content + "</svg>"));
        VectorCanvas canvas = new VectorCanvas();
        canvas.setSVGDocument(doc);
        return canvas;
    }

    /** The last child element of the root, where tools append new elements. */
    public static SVGElement last(VectorCanvas canvas) {
        return (SVGElement) canvas.getModel().getSVGSVGElement().getLastChild();
    }

    public static void press(VectorCanvas canvas, int x, int y) {
        // A press reports button 1 as the changed button and also has it in the down mask.
        mouse(canvas, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
    }

    public static void drag(VectorCanvas canvas, int x, int y) {
        // As AWT reports drags, the down mask is set but no button changes, so the button is
        // NOBUTTON.
        mouse(canvas, MouseEvent.MOUSE_DRAGGED, x, y, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
    }

    public static void release(VectorCanvas canvas, int x, int y) {
        // After the release the button is up, so the down mask is empty.
        mouse(canvas, MouseEvent.MOUSE_RELEASED, x, y, 0, MouseEvent.BUTTON1);
    }

    /** Press, drag through the given x,y pairs and release at the last one. */
    public static void stroke(VectorCanvas canvas, int... xy) {
        // xy needs an even length of at least 2. With one pair the stroke is a press and release
        // at the same point with no drag.
        press(canvas, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            drag(canvas, xy[i], xy[i + 1]);
        }
        release(canvas, xy[xy.length - 2], xy[xy.length - 1]);
    }

    public static void mouse(VectorCanvas canvas, int id, int x, int y, int modifiers, int button) {
        // Press, release and click events count one click; drags count none.
        canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y,
                id == MouseEvent.MOUSE_DRAGGED ? 0 : 1, false, button));
    }
}
