package renmevan.sketsa.windows.properties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import renmevan.sketsa.canvas.VectorCanvas;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/** Shared set-up of the properties panel tests. */
final class PanelTestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private PanelTestSupport() {
    }

    /** A canvas showing a 100x100 document with the given content. */
    static VectorCanvas canvas(String content) throws Exception {
        // The URI only names the document: the markup is parsed from the reader, so no file is
        // read.
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        // xlink is declared on the root so that content may use xlink:href without declaring it.
        SVGDocument doc = factory.createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'"
                + " width='100' height='100'>" + content + "</svg>"));
        VectorCanvas canvas = new VectorCanvas();
        canvas.setSVGDocument(doc);
        return canvas;
    }

    static SVGElement element(VectorCanvas canvas, String id) {
        return (SVGElement) canvas.getSVGDocument().getElementById(id);
    }

    static List<SVGElement> list(SVGElement element) {
        // The copy is a growable list, unlike the fixed-size singletonList.
        return new ArrayList<SVGElement>(Collections.singletonList(element));
    }

    /** The n-th text field (0-based, in component order) inside c. */
    static JTextField field(Container c, int n) {
        // Throws IndexOutOfBoundsException when c holds n or fewer text fields.
        return all(c, JTextField.class).get(n);
    }

    /**
     * Depth-first in component order, so a matching container comes before any matches inside it.
     * c itself is never included.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** Types text into a field and presses Enter. */
    static void enter(JTextField field, String text) {
        field.setText(text);
        // setText alone fires no action. postActionEvent notifies the action listeners, as Enter
        // would.
        field.postActionEvent();
    }

    /**
     * Runs an action that must show a message dialog (needs a display); closes the dialog and
     * returns its message, or null if none was shown.
     */
    static String dialogMessage(Runnable action) {
        final String[] message = new String[1];
        // The Swing timer fires on the event thread while a modal dialog is blocking, and it polls
        // every 50 ms. Every showing dialog is closed, and the last one read gives the message.
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    message[0] = String.valueOf(all((Container) w, JOptionPane.class).get(0).getMessage());
                    w.dispose();
                }
            }
        });
        timer.start();
        try {
            action.run();
        } finally {
            // Stopped even when the action throws, so the timer cannot close windows of later
            // tests.
            timer.stop();
        }
        // Null when no dialog was showing before the action returned.
        return message[0];
    }
}
