package renmevan.sketsa.windows.domeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;
import renmevan.sketsa.windows.canvas.CanvasUndoRedo;
import renmevan.swing.tree.dom.DOMTreeModel;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.Before;
import org.junit.Test;
import org.openide.awt.UndoRedo;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/**
 * The DOM editor window shows the active canvas's document as a tree and edits its nodes and
 * attributes (the dialogs need a display).
 */
public class DOMEditorTopComponentTest {

    private VectorCanvas canvas;
    private UndoRedo undoRedo;
    private DOMEditorTopComponent window;
    private CanvasDOMTree tree;

    /** Makes a canvas with a group of a rect and a circle the active editor. */
    @Before
    public void setUp() throws Exception {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        // The indentation and newlines become text nodes, so the group has 5 children: three
        // whitespace texts plus rect and circle.
        SVGDocument doc = factory.createSVGDocument("file:/tmp/test.svg", new StringReader(
                "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='100'>\n<g id='g'>\n"
                + "  <rect id='r' width='10' height='10' fill='blue'/>\n  <circle id='c' r='5'/>\n</g>\n</svg>"));
        canvas = new VectorCanvas();
        canvas.setSVGDocument(doc);
        undoRedo = new CanvasUndoRedo(canvas);
        // Only the canvas and its undo are offered; the top component and data object are null.
        SVGEditorCookie cookie = new SVGEditorCookie() {
            public VectorCanvas getVectorCanvas() { return canvas; }
            public CanvasTopComponent getVectorCanvasTopComponent() { return null; }
            public UndoRedo getUndoRedo() { return undoRedo; }
            public boolean isOpened() { return true; }
            public SVGDataObject getSVGDataObject() { return null; }
        };
        window = DOMEditorTopComponent.findInstance();
        // Activating a component whose lookup holds the cookie makes this canvas the active editor
        // the window shows.
        new TopComponent(Lookups.singleton(cookie)).requestActive();
        tree = all(window, CanvasDOMTree.class).get(0);
    }

    private Element element(String id) {
        return canvas.getSVGDocument().getElementById(id);
    }

    private DefaultMutableTreeNode treeNode(Node node) {
        return (DefaultMutableTreeNode) ((DOMTreeModel) tree.getModel()).getTreeNode(node);
    }

    private void select(final Node node) throws Exception {
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(treeNode(node).getPath())));
    }

    /**
     * Depth first, with each parent ahead of its own children, so get(0) is the outermost match.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** The window's button with the tooltip (or text) of the bundle key. */
    private AbstractButton button(String key) {
        String text = NbBundle.getMessage(DOMEditorTopComponent.class, key);
        for (AbstractButton b : all(window, AbstractButton.class)) {
            // A key whose text matches no button fails with the key as the message.
            if (text.equals(b.getToolTipText()) || text.equals(b.getText())) return b;
        }
        throw new AssertionError(key);
    }

    /** The item of the add node menu: 0 element, 1 text, 2 comment. */
    private AbstractButton addItem(int index) throws Exception {
        Field f = DOMEditorTopComponent.class.getDeclaredField("addMenu");
        f.setAccessible(true);
        return (AbstractButton) ((JPopupMenu) f.get(window)).getComponent(index);
    }

    /**
     * Clicks the button on the event thread; each dialog shown meanwhile is handed to answer and
     * closed with OK. Returns the texts the dialogs showed.
     */
    private static String click(final AbstractButton button, final Consumer<Container> answer) throws Exception {
        final StringBuilder texts = new StringBuilder();
        // Polls every 50 ms on the event thread for showing dialogs.
        Timer timer = new Timer(50, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // The texts are read before the answer is typed. A dialog still showing at the
                    // next tick is recorded again, so callers only test with contains.
                    for (JLabel l : all(w, JLabel.class)) texts.append(l.getText()).append('\n');
                    for (JTextArea a : all(w, JTextArea.class)) texts.append(a.getText()).append('\n');
                    answer.accept((Container) w);
                    for (JButton b : all(w, JButton.class)) {
                        if ("OK".equals(b.getText())) b.doClick();
                    }
                }
            }
        });
        timer.start();
        try {
            // invokeAndWait returns only after the click, and any dialog it waited on, has
            // finished.
            SwingUtilities.invokeAndWait(() -> button.doClick());
        } finally {
            // Stopped in finally so the timer cannot answer a dialog of a later step.
            timer.stop();
        }
        return texts.toString();
    }

    /** An answer typing the text into the dialog's input line, if it has one. */
    private static Consumer<Container> input(final String text) {
        return dialog -> {
            // Every text field gets the text; a dialog without one is left as is.
            for (JTextField field : all(dialog, JTextField.class)) field.setText(text);
        };
    }

    /** An answer filling the attribute editor. */
    private static Consumer<Container> attribute(final String name, final String value) {
        return dialog -> {
            for (AttributeEditor editor : all(dialog, AttributeEditor.class)) {
                editor.setAttributeName(name);
                editor.setAttributeValue(value);
            }
        };
    }

    /** The row of the attribute in the window's table, -1 if not shown. */
    private int row(String name) {
        JTable table = all(window, JTable.class).get(0);
        for (int i = 0; i < table.getRowCount(); i++) {
            if (name.equals(table.getValueAt(i, 0))) return i;
        }
        return -1;
    }

    private void selectAttribute(final String name) throws Exception {
        // An attribute that is not shown gives row -1, which JTable refuses with an
        // IllegalArgumentException.
        SwingUtilities.invokeAndWait(() -> all(window, JTable.class).get(0).setRowSelectionInterval(row(name), row(name)));
    }

    @Test
    public void treeShowsElementsWithEmptyTextHiddenOnRequest() throws Exception {
        DefaultMutableTreeNode group = treeNode(element("g"));
        // 2 children while empty text is hidden: only rect and circle.
        assertEquals(2, group.getChildCount());
        assertSame(element("r"), ((DefaultMutableTreeNode) group.getChildAt(0)).getUserObject());
        // The label is the local name followed by the id in brackets.
        assertEquals("rect [r]", tree.convertValueToText(group.getChildAt(0), false, false, true, 0, false));

        // The button toggles: the first click shows the three whitespace texts (5 children), the
        // second hides them again.
        SwingUtilities.invokeAndWait(() -> button("CTL_EmptyText").doClick());
        assertEquals(5, treeNode(element("g")).getChildCount());
        SwingUtilities.invokeAndWait(() -> button("CTL_EmptyText").doClick());
        assertEquals(2, treeNode(element("g")).getChildCount());
    }

    @Test
    public void selectionFollowsBetweenTreeAndCanvas() throws Exception {
        select(element("r"));
        // Tree to canvas: the selected node becomes the canvas selection.
        assertEquals(Arrays.asList(element("r")), canvas.getCanvasSelection().getSelectionList());

        final List<SVGElement> list = new ArrayList<SVGElement>(Arrays.asList((SVGElement) element("c")));
        // Canvas to tree, set on the event thread like the tree selection.
        SwingUtilities.invokeAndWait(() -> canvas.getCanvasSelection().setSelectionList(list));
        assertSame(element("c"), ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject());
    }

    @Test
    public void editingAttributeChangesDocumentAndCanvas() throws Exception {
        select(element("r"));
        selectAttribute("width");
        click(button("CTL_EditAttribute"), attribute("width", "30"));
        assertEquals("30", element("r").getAttribute("width"));
        // The rendered bounds show that the edit reached the graphics tree, not just the DOM.
        assertEquals(30, canvas.getModel().getGraphicsNode(element("r")).getBounds().getWidth(), 0.01);
        assertEquals("30", all(window, JTable.class).get(0).getValueAt(row("width"), 1));

        // a renamed attribute replaces the old one
        selectAttribute("fill");
        // The fill row is selected but the dialog names stroke. The old name must be gone.
        click(button("CTL_EditAttribute"), attribute("stroke", "red"));
        assertFalse(element("r").hasAttribute("fill"));
        assertEquals("red", element("r").getAttribute("stroke"));
    }

    @Test
    public void addsAndRemovesNodes() throws Exception {
        select(element("g"));
        click(addItem(0), input("g"));
        Node added = element("g").getLastChild();
        assertEquals("g", added.getLocalName());
        // The added node becomes the tree selection, so g is selected again before the next add.
        assertSame(added, ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject());
        select(element("g"));
        click(addItem(2), input("note"));
        assertEquals("note", element("g").getLastChild().getNodeValue());

        select(element("r"));
        // Any confirmation is closed with OK. The empty input touches nothing when the dialog has
        // no field.
        click(button("CTL_RemoveNode.Tooltip"), input(""));
        assertNull(element("r"));
        // A removed element leaves the canvas selection too.
        assertTrue(canvas.getCanvasSelection().getSelectionList().isEmpty());
    }

    @Test
    public void refusedNodeIsReportedAndTakenBack() throws Exception {
        select(element("g"));
        int children = element("g").getChildNodes().getLength();
        // the renderer needs a width for a rect
        String message = click(addItem(0), input("rect"));
        assertTrue(message, message.contains("width"));
        assertEquals(children, element("g").getChildNodes().getLength());
        assertFalse(canvas.getUndoManager().canUndo());

        // a refused attribute value is taken back too, and the next change works
        select(element("r"));
        selectAttribute("width");
        // The refused value is put back to "10". The add after it shows that the editor still
        // accepts changes.
        message = click(button("CTL_EditAttribute"), attribute("width", "-5"));
        assertTrue(message, message.contains("negative"));
        assertEquals("10", element("r").getAttribute("width"));
        select(element("g"));
        click(addItem(0), input("g"));
        assertEquals(children + 1, element("g").getChildNodes().getLength());
    }

    @Test
    public void undoTakesEachEditBack() throws Exception {
        select(element("r"));
        selectAttribute("width");
        click(button("CTL_EditAttribute"), attribute("width", "30"));
        select(element("c"));
        // Moving c up puts it ahead of r, so c becomes the first element of g.
        click(button("CTL_MoveUp.Tooltip"), input(""));
        assertSame(element("c"), element("g").getElementsByTagName("*").item(0));
        click(button("CTL_AddAttribute.Tooltip"), attribute("fill", "red"));
        click(button("CTL_RemoveNode.Tooltip"), input(""));
        assertNull(element("c"));

        // Four edits, four undos in reverse order, through the window's undo. An empty canvas undo
        // manager afterwards shows that each edit was exactly one step.
        SwingUtilities.invokeAndWait(() -> window.getUndoRedo().undo());
        assertEquals("red", element("c").getAttribute("fill"));
        SwingUtilities.invokeAndWait(() -> window.getUndoRedo().undo());
        assertFalse(element("c").hasAttribute("fill"));
        SwingUtilities.invokeAndWait(() -> window.getUndoRedo().undo());
        assertSame(element("r"), element("g").getElementsByTagName("*").item(0));
        SwingUtilities.invokeAndWait(() -> window.getUndoRedo().undo());
        assertEquals("10", element("r").getAttribute("width"));
        assertFalse(canvas.getUndoManager().canUndo());
    }
}
