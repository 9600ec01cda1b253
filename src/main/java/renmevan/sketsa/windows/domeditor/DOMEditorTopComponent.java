package renmevan.sketsa.windows.domeditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import renmevan.sketsa.canvas.EditorUserAgent;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;
import renmevan.sketsa.undo.DOMUndoManager;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.awt.UndoRedo;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * A window showing the node tree of the active document, with the attributes of the selected
 * element. Nodes can be moved, removed and added, and attributes added, edited and removed; each
 * change is one undo step. The tree selection and the canvas selection follow each other.
 */
public final class DOMEditorTopComponent extends TopComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Created lazily by getDefault and shared by every caller.
     */
    private static DOMEditorTopComponent instance;
    private static final String PREFERRED_ID = "DOMEditorTopComponent";
    /**
     * New elements are always created in the SVG namespace.
     */
    private static final String SVG_NS = "http://www.w3.org/2000/svg";

    /** Kept in a field so the lookup result stays reachable and keeps delivering events. */
    private Lookup.Result result;
    private LookupListener editorCookieLookupListener;
    private UndoRedo undoRedo;
    private SVGEditorCookie editorCookie;
    private VectorCanvas canvas;
    /**
     * One tree per open editor: a tree listens to its canvas's selection for good, so it is kept
     * for the editor's lifetime and dropped when the editor is closed.
     */
    private Map<SVGEditorCookie, CanvasDOMTree> trees = new HashMap<SVGEditorCookie, CanvasDOMTree>();
    private CanvasDOMTree tree;
    /** the document whose attribute changes reload the table */
    private Document document;
    /** the element whose attributes are shown, and its attributes in table order */
    private Element element;
    private List<Attr> attributes = new ArrayList<Attr>();

    private JScrollPane treeScrollPane;
    private JPopupMenu addMenu;
    private DefaultTableModel tableModel;
    private JTable attributeTable;
    private JToggleButton emptyTextButton;
    private JToggleButton idButton;
    private TreeSelectionListener treeSelectionListener;
    private PropertyChangeListener documentListener;
    private EventListener attributeListener;

    private DOMEditorTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_DOMEditorTopComponent"));
        setToolTipText(NbBundle.getMessage(DOMEditorTopComponent.class, "HINT_DOMEditorTopComponent"));

        treeSelectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                reloadAttributes();
            }
        };
        documentListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                showTree();
            }
        };
        attributeListener = new EventListener() {
            public void handleEvent(Event evt) {
                // DOMAttrModified bubbles from every element of the document, so changes to other
                // elements are ignored here.
                if (evt.getTarget() == element) {
                    reloadAttributes();
                }
            }
        };
        editorCookieLookupListener = new LookupListener() {
            public void resultChanged(LookupEvent lookupEvent) {
                editorCookieChanged();
            }
        };
        // The global context follows the focused window, so this result changes whenever focus
        // moves between editors.
        result = Utilities.actionsGlobalContext().lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
        // Picks up an editor that is already active when the window is created.
        editorCookieChanged();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        JToolBar treeToolBar = new JToolBar();
        treeToolBar.setFloatable(false);
        addMenu = new JPopupMenu();
        final JButton addButton = button(treeToolBar, "/renmevan/sketsa/actions/new.png", "CTL_AddNode.Tooltip");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addMenu.show(addButton, 0, addButton.getHeight());
            }
        });
        ActionListener addHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The action command holds the node type as a decimal string, set on each item
                // below.
                addNode(Short.parseShort(evt.getActionCommand()));
            }
        };
        String[] addKeys = {"CTL_AddElement", "CTL_AddText", "CTL_AddComment"};
        // Kept parallel to addKeys: the same index gives the label and the node type.
        short[] addTypes = {Node.ELEMENT_NODE, Node.TEXT_NODE, Node.COMMENT_NODE};
        for (int i = 0; i < addKeys.length; i++) {
            JMenuItem item = new JMenuItem(NbBundle.getMessage(DOMEditorTopComponent.class, addKeys[i]));
            item.setActionCommand(Short.toString(addTypes[i]));
            item.addActionListener(addHandler);
            addMenu.add(item);
        }
        ActionListener nodeHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // the tree's move and remove methods need a selected node
                if (tree == null || tree.getLastSelectedPathComponent() == null) return;
                if (evt.getActionCommand().equals("up")) {
                    tree.moveSelectedUp();
                } else if (evt.getActionCommand().equals("down")) {
                    tree.moveSelectedDown();
                } else {
                    tree.removeSelected();
                    // the removed node may have been selected on the canvas
                    canvas.getCanvasSelection().clearSelection();
                }
            }
        };
        String[] nodeCommands = {"up", "down", "delete"};
        String[] nodeKeys = {"CTL_MoveUp.Tooltip", "CTL_MoveDown.Tooltip", "CTL_RemoveNode.Tooltip"};
        for (int i = 0; i < nodeCommands.length; i++) {
            // The icon is named after the command, e.g. "up" loads up.png from this package.
            JButton b = button(treeToolBar, "/renmevan/sketsa/windows/domeditor/" + nodeCommands[i] + ".png", nodeKeys[i]);
            b.setActionCommand(nodeCommands[i]);
            b.addActionListener(nodeHandler);
        }
        treeToolBar.addSeparator();
        ActionListener viewHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showTree();
            }
        };
        emptyTextButton = new JToggleButton(NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_EmptyText"));
        emptyTextButton.setToolTipText(NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_EmptyText.Tooltip"));
        // Ids are shown by default; empty text nodes are hidden.
        idButton = new JToggleButton(NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_Id"), true);
        idButton.setToolTipText(NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_Id.Tooltip"));
        for (JToggleButton b : new JToggleButton[] {emptyTextButton, idButton}) {
            // Clicking a toggle leaves the keyboard focus where it was.
            b.setFocusable(false);
            b.addActionListener(viewHandler);
            treeToolBar.add(b);
        }
        treeScrollPane = new JScrollPane();
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.add(treeToolBar, BorderLayout.NORTH);
        treePanel.add(treeScrollPane, BorderLayout.CENTER);

        tableModel = new DefaultTableModel(new Object[] {
            NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_AttributeName"),
            NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_AttributeValue")}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Cells are never edited in place; every change goes through editAttribute and so
                // becomes one undo step.
                return false;
            }
        };
        attributeTable = new JTable(tableModel);
        attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attributeTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Opens the edit dialog for the row under the double click, which the first click
                // has selected.
                if (evt.getClickCount() == 2) editAttribute(false);
            }
        });
        JToolBar attributeToolBar = new JToolBar();
        attributeToolBar.setFloatable(false);
        JButton addAttributeButton = button(attributeToolBar, "/renmevan/sketsa/actions/new.png", "CTL_AddAttribute.Tooltip");
        addAttributeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editAttribute(true);
            }
        });
        JButton editButton = new JButton(NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_EditAttribute"));
        editButton.setFocusable(false);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editAttribute(false);
            }
        });
        attributeToolBar.add(editButton);
        JButton removeAttributeButton = button(attributeToolBar, "/renmevan/sketsa/windows/domeditor/delete.png", "CTL_RemoveAttribute.Tooltip");
        removeAttributeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeAttribute();
            }
        });
        JPanel attributePanel = new JPanel(new BorderLayout());
        attributePanel.add(attributeToolBar, BorderLayout.NORTH);
        attributePanel.add(new JScrollPane(attributeTable), BorderLayout.CENTER);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, attributePanel);
        // The tree gets 70% of any extra height.
        splitPane.setResizeWeight(0.7);
        add(splitPane, BorderLayout.CENTER);
    }

    /** Adds an icon button with a tooltip from the bundle to the tool bar. */
    private static JButton button(JToolBar toolBar, String icon, String tooltipKey) {
        JButton b = new JButton(new ImageIcon(DOMEditorTopComponent.class.getResource(icon)));
        b.setToolTipText(NbBundle.getMessage(DOMEditorTopComponent.class, tooltipKey));
        b.setFocusable(false);
        toolBar.add(b);
        return b;
    }

    /** Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized DOMEditorTopComponent getDefault() {
        if (instance == null) {
            instance = new DOMEditorTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the DOMEditorTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized DOMEditorTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof DOMEditorTopComponent) {
            return (DOMEditorTopComponent) win;
        }
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window is always kept in the saved window system state.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        // The helper resolves back to the shared instance, so restoring never creates a second
        // window.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return DOMEditorTopComponent.getDefault();
        }
    }

    /**
     * The active editor's undo/redo, so Undo and Redo keep working while this window has focus.
     */
    @Override
    public UndoRedo getUndoRedo() {
        // With no active editor, the default undo/redo of the window is used.
        return (undoRedo == null) ? super.getUndoRedo() : undoRedo;
    }

    private void editorCookieChanged() {
        Collection c = result.allInstances();
        // With an empty context and no editor yet, e.g. when this window opens with the focus in
        // it, the editor shown on the canvas is used instead.
        if (c.isEmpty() && editorCookie == null && CanvasTopComponent.findShownEditorCookie() != null) {
            c = Collections.singleton(CanvasTopComponent.findShownEditorCookie());
        }
        // Trees of closed editors are dropped.
        for (Iterator<Map.Entry<SVGEditorCookie, CanvasDOMTree>> it = trees.entrySet().iterator(); it.hasNext();) {
            Map.Entry<SVGEditorCookie, CanvasDOMTree> entry = it.next();
            if (!entry.getKey().isOpened()) {
                // Detaches the dropped tree from its document before it is forgotten.
                entry.getValue().setSVGDocument(null);
                it.remove();
            }
        }
        // Only the first cookie is used when several are present.
        if (!c.isEmpty()) {
            // editorCookie must be set before setVectorCanvas, which uses it as the key of the
            // tree map.
            editorCookie = (SVGEditorCookie) c.iterator().next();
            undoRedo = editorCookie.getUndoRedo();
            setVectorCanvas(editorCookie.getVectorCanvas());
        } else if (editorCookie != null && !editorCookie.isOpened()) {
            // An empty context alone (focus moved, e.g. to this window) keeps the editor; it is
            // released once it is closed.
            undoRedo = null;
            editorCookie = null;
            setVectorCanvas(null);
        }
    }

    /**
     * Shows the tree of the given canvas, creating it on first use. Does nothing for the canvas
     * already shown.
     */
    private void setVectorCanvas(VectorCanvas newCanvas) {
        // Returning focus to the same editor keeps the tree and its selection untouched.
        if (newCanvas == canvas) return;
        if (canvas != null) {
            // Only the shown canvas reports document changes to this window.
            canvas.removePropertyChangeListener("document", documentListener);
        }
        canvas = newCanvas;
        tree = null;
        if (canvas != null) {
            canvas.addPropertyChangeListener("document", documentListener);
            tree = trees.get(editorCookie);
            // A cached tree is rebuilt when the editor now has a different canvas.
            if (tree == null || tree.getVectorCanvas() != canvas) {
                tree = new CanvasDOMTree(canvas);
                tree.addTreeSelectionListener(treeSelectionListener);
                trees.put(editorCookie, tree);
            }
        }
        // A null tree leaves the view empty.
        treeScrollPane.setViewportView(tree);
        showTree();
    }

    /**
     * Makes the shown tree follow the canvas's current document, which may have been replaced
     * while the tree was not shown, and the view toggles; then reloads the attributes.
     */
    private void showTree() {
        Document doc = null;
        if (tree != null) {
            // Documents are compared by identity; the tree is only reset when the canvas holds
            // another document object.
            if (tree.getSVGDocument() != canvas.getSVGDocument()) {
                tree.setSVGDocument(canvas.getSVGDocument());
            }
            tree.setEmptyTextVisible(emptyTextButton.isSelected());
            tree.setIdVisible(idButton.isSelected());
            doc = tree.getSVGDocument();
        }
        // The attribute listener is moved only when the document changes, so it is registered once
        // per document.
        if (doc != document) {
            if (document != null) {
                ((EventTarget) document).removeEventListener("DOMAttrModified", attributeListener, false);
            }
            document = doc;
            if (document != null) {
                ((EventTarget) document).addEventListener("DOMAttrModified", attributeListener, false);
            }
        }
        reloadAttributes();
    }

    /** Lists the attributes of the element last selected in the tree. */
    private void reloadAttributes() {
        // Cleared first, so on every early return element is null and the attribute actions do
        // nothing.
        element = null;
        attributes.clear();
        tableModel.setRowCount(0);
        Object selected = (tree == null) ? null : tree.getLastSelectedPathComponent();
        // Text and comment nodes are shown with an empty table.
        if (selected == null || !(((DefaultMutableTreeNode) selected).getUserObject() instanceof Element)) {
            return;
        }
        element = (Element) ((DefaultMutableTreeNode) selected).getUserObject();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr attr = (Attr) map.item(i);
            // attributes is kept in the same order as the table rows, so a row index selects its
            // Attr.
            attributes.add(attr);
            tableModel.addRow(new Object[] {attr.getNodeName(), attr.getValue()});
        }
    }

    /**
     * Asks for the name of an element, or the content of a text or comment node, and appends the
     * new node to the selected one.
     */
    private void addNode(short type) {
        if (tree == null || tree.getLastSelectedPathComponent() == null) return;
        // Any type other than element or text is treated as a comment.
        String key = (type == Node.ELEMENT_NODE) ? "CTL_ElementName" : (type == Node.TEXT_NODE) ? "CTL_TextContent" : "CTL_CommentContent";
        NotifyDescriptor.InputLine input = new NotifyDescriptor.InputLine(
                NbBundle.getMessage(DOMEditorTopComponent.class, key),
                NbBundle.getMessage(DOMEditorTopComponent.class, "CTL_AddNode.Title"));
        if (!NotifyDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(input))) return;
        String text = input.getInputText();
        Document doc = canvas.getSVGDocument();
        try {
            // Only element names are trimmed; text and comment content is kept exactly as typed.
            // An invalid name makes createElementNS throw, and that is reported.
            Node node = (type == Node.ELEMENT_NODE) ? doc.createElementNS(SVG_NS, text.trim())
                    : (type == Node.TEXT_NODE) ? doc.createTextNode(text) : doc.createComment(text);
            // takes the node back and throws when the renderer refuses it
            tree.addToSelected(node);
        } catch (Exception ex) {
            report(ex);
        }
    }

    /**
     * Adds an attribute to the shown element, or edits the one selected in the table, through
     * an AttributeEditor dialog.
     */
    private void editAttribute(boolean add) {
        int row = attributeTable.getSelectedRow();
        if (element == null || (!add && row < 0)) return;
        Attr old = add ? null : attributes.get(row);
        AttributeEditor editor = new AttributeEditor();
        // The namespace field can only be changed when editing an attribute that already has a
        // namespace.
        editor.setNamespaceURIEnabled(old != null && old.getNamespaceURI() != null);
        if (old != null) {
            editor.setNamespaceURI(old.getNamespaceURI());
            editor.setAttributeName(old.getNodeName());
            editor.setAttributeValue(old.getValue());
        }
        DialogDescriptor dd = new DialogDescriptor(editor,
                NbBundle.getMessage(DOMEditorTopComponent.class, add ? "CTL_AddAttribute.Title" : "CTL_EditAttribute.Title"));
        if (!DialogDescriptor.OK_OPTION.equals(DialogDisplayer.getDefault().notify(dd))) return;

        String ns = editor.getNamespaceURI();
        // An empty namespace field means no namespace.
        if (ns != null && ns.length() == 0) ns = null;
        String name = editor.getAttributeName().trim();
        // The part after the first colon, e.g. "xlink:href" gives "href"; with no colon indexOf is
        // -1 and the whole name is used.
        String localName = name.substring(name.indexOf(':') + 1);
        // Held locally because each DOM change fires DOMAttrModified, which reloads the table and
        // resets the element field.
        Element elt = element;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Everything between start and end is one undo step, so a rename (set then remove) is
        // undone in one go.
        undoManager.start(add ? "Add Attribute" : "Edit Attribute");
        try {
            elt.setAttributeNS(ns, name, editor.getAttributeValue());
            // a renamed attribute replaces the old one (parsed attributes have no local name,
            // so the nodes are compared)
            if (old != null && elt.getAttributeNodeNS(ns, localName) != old) {
                elt.removeAttributeNode(old);
            }
        } catch (Exception ex) {
            // the DOM refused the name before anything changed
            undoManager.cancel();
            report(ex);
            return;
        } finally {
            // end runs after cancel as well, so every start is always matched.
            undoManager.end();
        }
        // Runs after end, so an undo here reverts the whole step.
        checkRendered();
    }

    /** Removes the attribute selected in the table from the shown element. */
    private void removeAttribute() {
        int row = attributeTable.getSelectedRow();
        if (element == null || row < 0) return;
        // Held locally for the same reason as in editAttribute: the removal reloads the table and
        // resets element.
        Element elt = element;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Remove Attribute");
        try {
            elt.removeAttributeNode(attributes.get(row));
        } finally {
            undoManager.end();
        }
        checkRendered();
    }

    /**
     * After an attribute step: a change the renderer refused (e.g. a negative width) is reported
     * and undone, which also clears the error for the next edit; then the canvas is refreshed.
     */
    private void checkRendered() {
        EditorUserAgent userAgent = canvas.getEditorUserAgent();
        // The user agent keeps the exception raised while the change was rendered, or null if
        // there was none.
        Exception ex = userAgent.getException();
        if (ex != null) {
            userAgent.exceptionHandled();
            canvas.getUndoManager().undo();
            report(ex);
        }
        canvas.refresh();
    }

    /** Shows an error message with the exception's own message. */
    private void report(Exception ex) {
        String msg = NbBundle.getMessage(DOMEditorTopComponent.class, "MSG_EditError.Text");
        // With a null or blank message, only the generic text is shown.
        String desc = (ex.getMessage() == null) ? "" : ex.getMessage().trim();
        if (desc.length() > 0) {
            msg = msg + System.getProperty("line.separator") + desc;
        }
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));
    }
}
