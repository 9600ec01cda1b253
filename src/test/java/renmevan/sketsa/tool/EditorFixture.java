package renmevan.sketsa.tool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import renmevan.sketsa.actions.AbstractEditorAction;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/**
 * Test support: a canvas holding a small document, actions bound to it, and answering the modal
 * dialogs a job opens.
 */
public class EditorFixture {

    /** Creates a canvas showing an SVG document with the given content, located at file. */
    public static VectorCanvas canvas(String content, File file) throws Exception {
        // Both namespaces are declared here so content can use xlink attributes without declaring
        // them; 200 by 200.
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' xmlns:xlink='http://www.w3.org/1999/xlink'"
                + " width='200' height='200'>\n" + content + "\n</svg>";
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        // The file's URI becomes the document's location, so relative references resolve against
        // the file's folder.
        final SVGDocument doc = f.createSVGDocument(file.toURI().toString(), new StringReader(svg));
        final VectorCanvas[] canvas = new VectorCanvas[1];
        // Made on the event thread; the array carries the canvas out of the lambda.
        EventQueue.invokeAndWait(() -> {
            canvas[0] = new VectorCanvas();
            canvas[0].setSVGDocument(doc);
        });
        return canvas[0];
    }

    /** Selects the elements with the given ids, in that order. */
    public static void select(VectorCanvas canvas, String... ids) throws Exception {
        List<SVGElement> list = new ArrayList<SVGElement>();
        for (String id : ids) {
            list.add((SVGElement) canvas.getSVGDocument().getElementById(id));
        }
        EventQueue.invokeAndWait(() -> canvas.getCanvasSelection().setSelectionList(list));
    }

    /** Binds an editor action to the canvas, as the active editor's cookie would. */
    public static <T extends AbstractEditorAction> T bind(T action, VectorCanvas canvas) throws Exception {
        // A cookie that answers only getVectorCanvas and isOpened; every other method returns
        // null.
        Object cookie = Proxy.newProxyInstance(EditorFixture.class.getClassLoader(), new Class<?>[] {SVGEditorCookie.class},
                (proxy, method, args) -> method.getName().equals("getVectorCanvas") ? canvas
                        : method.getName().equals("isOpened") ? Boolean.TRUE : null);
        // Written by reflection; from then on the action works on this canvas as if its editor
        // were active.
        Field field = AbstractEditorAction.class.getDeclaredField("editorCookie");
        field.setAccessible(true);
        field.set(action, cookie);
        return action;
    }

    /** Runs job on the event thread and waits until it and everything it queued are done. */
    public static void run(Runnable job) throws Exception {
        EventQueue.invokeAndWait(job);
        // The second wait returns only after events the job queued itself have run.
        EventQueue.invokeAndWait(() -> { });
    }

    /**
     * Runs job on the event thread, waits for the modal dialog it opens, lets answer work on
     * that dialog on the event thread (answer must close it) and waits for the job to end.
     */
    public static void answer(Runnable job, Consumer<Dialog> answer) throws Exception {
        // Windows already present are excluded so that a dialog left over from earlier is not
        // taken.
        List<Window> before = Arrays.asList(Window.getWindows());
        CountDownLatch done = new CountDownLatch(1);
        // Queued, not waited for: the modal dialog blocks the job until answered, and this thread
        // must stay free to answer it. The latch is released even if the job throws.
        EventQueue.invokeLater(() -> {
            try {
                job.run();
            } finally {
                done.countDown();
            }
        });
        Dialog dialog = null;
        // Up to 200 polls, 50 ms apart, about ten seconds.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                // If several new modal dialogs show, the last one in the window list is taken.
                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && !before.contains(w)) {
                    dialog = (Dialog) w;
                }
            }
        }
        assertNotNull("no dialog opened", dialog);
        Dialog shown = dialog;
        // Runs on the event thread; the modal dialog's loop still dispatches it.
        EventQueue.invokeAndWait(() -> answer.accept(shown));
        assertTrue("the job did not end", done.await(10, TimeUnit.SECONDS));
        // Lets the events queued by closing the dialog run before the caller continues.
        EventQueue.invokeAndWait(() -> { });
    }

    /** Returns the first component of the given type inside c, or null. */
    public static <T> T find(Component c, Class<T> type) {
        // The component itself counts. The search is depth-first in component order, so the first
        // match wins.
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Returns the texts of the labels, text components and option panes inside c. */
    public static String text(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel) {
            sb.append(((JLabel) c).getText()).append('\n');
        } else if (c instanceof JTextComponent) {
            sb.append(((JTextComponent) c).getText()).append('\n');
        } else if (c instanceof JOptionPane && ((JOptionPane) c).getMessage() instanceof String) {
            sb.append(((JOptionPane) c).getMessage()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(text(child));
            }
        }
        return sb.toString();
    }

    /** Clicks the button with the given text inside c. */
    public static void click(Component c, String text) {
        // The text must match exactly, and every matching button in the tree is clicked, not only
        // the first.
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
            ((AbstractButton) c).doClick();
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                click(child, text);
            }
        }
    }
}
