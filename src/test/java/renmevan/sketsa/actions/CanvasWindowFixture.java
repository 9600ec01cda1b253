package renmevan.sketsa.actions;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.loaders.SVGDataLoader;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataLoader;
import org.openide.util.actions.BooleanStateAction;
import org.w3c.dom.svg.SVGDocument;

/**
 * Test support: a canvas window showing a small document, as an opened editor has it, and the
 * view toggles bound to it.
 */
public class CanvasWindowFixture {

    /** Opens a canvas window on a document of the given content, held by an SVG data object. */
    public static CanvasTopComponent window(String content) throws Exception {
        // The URI is only the document's base; the markup comes from the reader, wrapped in a 200
        // by 200 svg root.
        final SVGDocument doc = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
                .createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' width='200' height='200'>" + content + "</svg>"));
        // A memory file system, so the data object has a file object but nothing is written to
        // disk.
        FileObject fo = FileUtil.createMemoryFileSystem().getRoot().createData("test.svg");
        final SVGDataObject data = (SVGDataObject) DataLoader.getLoader(SVGDataLoader.class)
                .findDataObject(fo, new DataLoader.RecognizedFiles() {
                    public void markRecognized(FileObject f) {
                    }
                });
        data.setSVGDocument(doc);
        final CanvasTopComponent[] tc = new CanvasTopComponent[1];
        // The window is built and given its data object on the event thread, and the call waits so
        // tc[0] is set before it is returned.
        EventQueue.invokeAndWait(() -> {
            tc[0] = new CanvasTopComponent();
            tc[0].setSVGDataObject(data);
        });
        return tc[0];
    }

    /** Binds a view toggle to the window, as the active editor's cookie would, and clears it. */
    public static <T extends BooleanStateAction> T bind(T action, CanvasTopComponent tc) throws Exception {
        // The proxy answers only these three methods; every other cookie method returns null.
        Object cookie = Proxy.newProxyInstance(CanvasWindowFixture.class.getClassLoader(), new Class<?>[] {SVGEditorCookie.class},
                (proxy, method, args) -> method.getName().equals("getVectorCanvas") ? tc.getVectorCanvas()
                        : method.getName().equals("getVectorCanvasTopComponent") ? tc
                        : method.getName().equals("isOpened") ? Boolean.TRUE : null);
        // getDeclaredField looks only at the action's own class, so the type passed in must
        // declare editorCookie itself, not inherit it.
        Field field = action.getClass().getDeclaredField("editorCookie");
        field.setAccessible(true);
        field.set(action, cookie);
        EventQueue.invokeAndWait(() -> action.setBooleanState(false));
        return action;
    }

    /** Runs the action map entry of the window under the key a platform action looks up. */
    public static void perform(CanvasTopComponent tc, String key) throws Exception {
        // The key must be in the window's action map; a missing entry comes back null and this
        // throws.
        EventQueue.invokeAndWait(() -> tc.getActionMap().get(key).actionPerformed(new ActionEvent(tc, 0, key)));
    }
}
