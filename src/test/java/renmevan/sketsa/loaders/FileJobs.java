package renmevan.sketsa.loaders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComboBox;

import renmevan.sketsa.tool.EditorFixture;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * Test support for the file jobs: drawings on disk, opened editors and the modal dialogs a job
 * shows, answered as a user would.
 */
public class FileJobs {

    /**
     * A dialog that has been answered but is still closing is not handed out again. The weak keys
     * let closed windows be collected.
     */
    private static final Set<Window> ANSWERED = Collections.newSetFromMap(new WeakHashMap<Window, Boolean>());

    /** Writes a 100 x 80 drawing holding the rectangle "r" 10 wide; gzip compressed for .svgz. */
    public static File write(File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        if (file.getName().endsWith(".svgz")) {
            out = new GZIPOutputStream(out);
        }
        // Closing the writer closes the whole chain, which writes the gzip trailer for .svgz.
        try (Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
            w.write("<svg xmlns='http://www.w3.org/2000/svg' width='100' height='80'>"
                    + "<rect id='r' width='10' height='20'/></svg>");
        }
        return file;
    }

    /** Parses a file with Batik, which unpacks gzip by itself. */
    public static SVGDocument parse(File file) throws Exception {
        // Passing the URI lets Batik open and decompress the file itself.
        return new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
                .createSVGDocument(file.toURI().toString());
    }

    /** Returns the text of a file. */
    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Returns the editor support of a file, as the platform finds it. */
    public static SVGEditorSupport support(File file) throws Exception {
        return DataObject.find(FileUtil.toFileObject(file)).getLookup().lookup(SVGEditorSupport.class);
    }

    /** Opens a file through its open cookie and waits until its editor shows the drawing. */
    public static SVGEditorSupport open(File file) throws Exception {
        final SVGEditorSupport support = support(file);
        support.open();
        // open() returns before the editor has loaded the drawing, so the test waits for the
        // document.
        await(() -> support.isOpened() && support.getVectorCanvas().getSVGDocument() != null);
        return support;
    }

    /** Widens the rectangle "r" of the open drawing to 33, as an edit on the canvas does. */
    public static void change(final SVGEditorSupport support) throws Exception {
        // The DOM is changed on the event thread, as canvas edits are.
        EventQueue.invokeAndWait(() -> rect(support.getVectorCanvas().getSVGDocument()).setAttributeNS(null, "width", "33"));
        // The modified flag is set later, so the test waits for it.
        await(() -> support.dataObject.isModified());
    }

    /** Returns the rectangle "r" of a drawing. */
    public static Element rect(SVGDocument doc) {
        return doc.getElementById("r");
    }

    /** Waits up to 10 seconds until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries of 50 ms give the 10 seconds.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        // Flushing the event queue lets work queued by the last check run before the final check
        // fails or passes.
        EventQueue.invokeAndWait(() -> { });
        assertTrue("condition not met in time", condition.call());
    }

    /**
     * Waits for the next modal dialog, lets answer work on it on the event thread (it must close
     * it) and returns the texts the dialog showed.
     */
    public static String answer(Consumer<Dialog> answer) throws Exception {
        Dialog dialog = null;
        // This waits up to 10 seconds, with 200 tries of 50 ms.
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                // add returns false for a dialog that was already handed out, so only new modal
                // dialogs are taken.
                if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && ANSWERED.add(w)) {
                    dialog = (Dialog) w;
                }
            }
        }
        assertNotNull("no dialog opened", dialog);
        final Dialog shown = dialog;
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> {
            // The texts are read before answer runs, since answer closes the dialog.
            text[0] = EditorFixture.text(shown);
            answer.accept(shown);
        });
        return text[0];
    }

    /** Selects the item in whichever combo box under c offers it, as a user picks it. */
    public static void choose(Component c, String item) {
        if (c instanceof JComboBox) {
            JComboBox<?> combo = (JComboBox<?>) c;
            // There is no break, so every combo box that offers the item is set, and a repeated
            // item ends on its last index.
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (item.equals(combo.getItemAt(i))) {
                    combo.setSelectedIndex(i);
                }
            }
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                choose(child, item);
            }
        }
    }

    /** Answers the next dialog by clicking the button with the given text; returns its texts. */
    public static String click(String button) throws Exception {
        return answer(d -> EditorFixture.click(d, button));
    }
}
