package renmevan.sketsa.windows.defs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import renmevan.sketsa.canvas.VectorCanvas;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/** Shared set-up of the definition editor tests. */
public final class DefsTestSupport {
    private DefsTestSupport() {
    }

    /** A canvas showing a 100x100 document with the given content. */
    public static VectorCanvas canvas(String content) throws Exception {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        // The content comes from the reader; the URL only sets the document's location.
        SVGDocument doc = factory.createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='100'>" + content + "</svg>"));
        // Made on the calling thread, not on the event thread.
        VectorCanvas canvas = new VectorCanvas();
        canvas.setSVGDocument(doc);
        return canvas;
    }

    public static SVGElement element(VectorCanvas canvas, String id) {
        // Null when no element has this id.
        return (SVGElement) canvas.getSVGDocument().getElementById(id);
    }

    /** A panel for the element, set up as the definitions window does it. */
    public static <T extends AbstractElementProperty> T panel(T pane, VectorCanvas canvas, String id) {
        pane.setVectorCanvas(canvas);
        pane.setSVGElement(element(canvas, id));
        return pane;
    }

    /**
     * Searches the whole tree depth-first, a child before its own descendants; c itself is not
     * included.
     */
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** The private text field of a panel, by its name. */
    public static JTextField field(Object pane, String name) throws Exception {
        // Looks only at fields declared by the panel's own runtime class, not by its superclasses.
        Field f = pane.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (JTextField) f.get(pane);
    }

    /** Types text into a field and presses Enter. */
    public static void enter(JTextField field, String text) {
        field.setText(text);
        // Fires the field's action listeners as pressing Enter would.
        field.postActionEvent();
    }

    /** Waits until the events queued so far have been handled. */
    public static void flushEvents() throws Exception {
        // An empty job: it returns once every event queued before it has run. Cannot be called on
        // the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs an action that shows an option dialog (needs a display), answers it with the given
     * option value and returns the dialog's message, or null if none was shown.
     */
    public static String answerDialog(Runnable action, final Object answer) {
        final String[] message = new String[1];
        // The timer fires on the event thread every 50 ms, and the modal dialog's loop still
        // dispatches it while the action is blocked.
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // The first option pane inside the dialog is the one answered.
                    JOptionPane pane = all((Container) w, JOptionPane.class).get(0);
                    message[0] = String.valueOf(pane.getMessage());
                    // The value set here is what the code that showed the pane reads back once the
                    // dialog is disposed.
                    pane.setValue(answer);
                    w.dispose();
                }
            }
        });
        timer.start();
        try {
            // Runs on the calling thread, where a modal dialog blocks until the timer answers it;
            // the timer is stopped even if the action throws.
            action.run();
        } finally {
            timer.stop();
        }
        // Null when no dialog was shown.
        return message[0];
    }
}
