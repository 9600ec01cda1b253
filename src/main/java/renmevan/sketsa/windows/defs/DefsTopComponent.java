package renmevan.sketsa.windows.defs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.windows.defs.gradient.LinearGradientProperties;
import renmevan.sketsa.windows.defs.gradient.RadialGradientProperties;
import renmevan.sketsa.windows.defs.marker.MarkerProperties;
import renmevan.sketsa.windows.defs.pattern.PatternProperties;

import org.openide.ErrorManager;
import org.openide.awt.UndoRedo;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * A window listing the definitions (linear and radial gradients, patterns, markers and filters)
 * of the active document. The selected definition is edited with its property panel; new ones are
 * added to the document's defs element. After a definition changes, the elements that use it are
 * re-rendered on the canvas.
 */
public final class DefsTopComponent extends TopComponent {

    /**
     * The single window, created lazily by getDefault.
     */
    private static DefsTopComponent instance;
    private static final String PREFERRED_ID = "DefsTopComponent";
    /**
     * Definitions and the defs element are recognised only in this namespace.
     */
    private static final String SVG_NS = "http://www.w3.org/2000/svg";
    /** element names of the definitions shown; also the card names of their panels */
    private static final List<String> DEF_NAMES = Arrays.asList("linearGradient", "radialGradient", "pattern", "marker", "filter");
    /** properties that can reference a definition with url(#id) */
    private static final String[] REFERENCE_PROPERTIES = { "fill", "stroke", "filter", "marker-start", "marker-mid", "marker-end" };
    private static final String EMPTY_CARD = "empty";
    private static final String[] MUTATION_TYPES = { "DOMAttrModified", "DOMNodeInserted", "DOMNodeRemoved" };

    /**
     * Kept in a field so the lookup result stays reachable; a result that is garbage collected
     * stops delivering change events to the listener.
     */
    private Lookup.Result result = null;
    private LookupListener editorCookieLookupListener = null;
    private SVGEditorCookie editorCookie;
    /** the editor's undo/redo and its wrapper returned by getUndoRedo */
    private UndoRedo editorUndoRedo;
    /**
     * Null while no editor is attached; getUndoRedo then falls back to the default.
     */
    private UndoRedo undoRedo;
    private VectorCanvas canvas;
    private SVGDocument document;

    private DefaultListModel listModel;
    private JList defsList;
    private CardLayout cardLayout;
    private JPanel cardPane;
    private JPopupMenu addMenu;
    private JButton addButton;
    /**
     * One panel per element name, created on first use and reused; its card name is the element
     * name.
     */
    private Map<String, AbstractElementProperty> panes = new HashMap<String, AbstractElementProperty>();
    private AbstractElementProperty shownPane;
    private SVGElement shownElement;
    /** set while the list is rebuilt, so the selection events it causes are ignored */
    private boolean reloading = false;

    private PropertyChangeListener documentListener;
    private EventListener mutationListener;
    /** definitions changed since the last flush, and whether the list must be rebuilt */
    private Set<Element> changedDefs = new LinkedHashSet<Element>();
    private boolean listChanged = false;
    /**
     * At most one flush is queued at a time.
     */
    private boolean flushPending = false;
    /** set while flush writes to the DOM, so those mutations are not collected again */
    private boolean flushing = false;

    private DefsTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(DefsTopComponent.class, "CTL_DefsTopComponent"));
        setToolTipText(NbBundle.getMessage(DefsTopComponent.class, "HINT_DefsTopComponent"));

        documentListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Reads the current canvas; the listener is registered only on that canvas.
                setDocument(canvas.getSVGDocument());
            }
        };
        mutationListener = new EventListener() {
            public void handleEvent(Event evt) {
                mutationHandleEvent((MutationEvent) evt);
            }
        };
        editorCookieLookupListener = new LookupListener() {
            public void resultChanged(LookupEvent lookupEvent) {
                editorCookieChanged();
            }
        };
        result = Utilities.actionsGlobalContext().lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
        // The window is created while the editor is still active (the open action looks it up
        // first); activating this window afterwards empties the global context.
        editorCookieChanged();
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        listModel = new DefaultListModel();
        defsList = new JList(listModel);
        defsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        defsList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Element elt = (Element) value;
                String id = elt.getAttributeNS(null, "id");
                // Shows, for example, "linearGradient1 (linearGradient)", or just the element name
                // when there is no id.
                setText((id.length() == 0) ? elt.getLocalName() : id + " (" + elt.getLocalName() + ")");
                return this;
            }
        });
        defsList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                // Skips selection events caused by reloadList and those of a selection still being
                // adjusted.
                if (!reloading && !evt.getValueIsAdjusting()) {
                    showElement((SVGElement) defsList.getSelectedValue());
                }
            }
        });

        cardLayout = new CardLayout();
        cardPane = new JPanel(cardLayout);
        cardPane.add(new JPanel(), EMPTY_CARD);

        ActionListener addActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addDefinition(evt.getActionCommand());
            }
        };
        addMenu = new JPopupMenu();
        for (String name : DEF_NAMES) {
            JMenuItem menuItem = new JMenuItem(name);
            menuItem.setActionCommand(name);
            menuItem.addActionListener(addActionHandler);
            addMenu.add(menuItem);
        }
        addButton = new JButton(new ImageIcon(getClass().getResource("/renmevan/sketsa/actions/new.png")));
        addButton.setToolTipText(NbBundle.getMessage(DefsTopComponent.class, "CTL_Add.Tooltip"));
        addButton.setFocusable(false);
        // Enabled only while a document is attached, which addDefinition relies on.
        addButton.setEnabled(false);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addMenu.show(addButton, 0, addButton.getHeight());
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.add(addButton);

        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(defsList), new JScrollPane(cardPane));
        splitPane.setDividerLocation(120);
        add(toolBar, BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
    }

    /** Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized DefsTopComponent getDefault() {
        if (instance == null) {
            instance = new DefsTopComponent();
        }
        return instance;
    }

    /** Obtain the DefsTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized DefsTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof DefsTopComponent) {
            return (DefsTopComponent) win;
        }
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return DefsTopComponent.getDefault();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public UndoRedo getUndoRedo() {
        // This window shares the editor's undo history through the wrapper.
        return (undoRedo == null) ? super.getUndoRedo() : undoRedo;
    }

    /**
     * The definitions may have been added, removed or renamed elsewhere meanwhile.
     */
    @Override
    protected void componentActivated() {
        super.componentActivated();
        reloadList();
    }

    private void editorCookieChanged() {
        Collection c = result.allInstances();
        // Only on the first call, with no editor yet, does an empty context fall back to the
        // editor shown on the canvas.
        if (c.isEmpty() && editorCookie == null && CanvasTopComponent.findShownEditorCookie() != null) {
            c = Collections.singleton(CanvasTopComponent.findShownEditorCookie());
        }
        // Only the first cookie is used when several are present.
        if (!c.isEmpty()) {
            editorCookie = (SVGEditorCookie) c.iterator().next();
            setEditorUndoRedo(editorCookie.getUndoRedo());
            setVectorCanvas(editorCookie.getVectorCanvas());
        } else if ((editorCookie != null) && !editorCookie.isOpened()) {
            // An empty context alone does not detach the editor, since focus may have only moved
            // to this window; the editor is released once it is closed.
            editorCookie = null;
            setEditorUndoRedo(null);
            setVectorCanvas(null);
        }
    }

    /**
     * Wraps the editor's undo/redo, so an undo or redo started from this window also reloads the
     * shown panel.
     */
    private void setEditorUndoRedo(final UndoRedo ur) {
        // The same undo/redo keeps its existing wrapper.
        if (ur == editorUndoRedo) {
            return;
        }
        editorUndoRedo = ur;
        undoRedo = (ur == null) ? null : new UndoRedo() {
            public boolean canUndo() {
                return ur.canUndo();
            }

            public boolean canRedo() {
                return ur.canRedo();
            }

            public void undo() throws CannotUndoException {
                ur.undo();
                // Reloads the panel only when the undo returned normally.
                refreshShownPane();
            }

            public void redo() throws CannotRedoException {
                ur.redo();
                refreshShownPane();
            }

            // Listeners go straight to the editor's object, so adding and removing need no wrapper
            // state.
            public void addChangeListener(ChangeListener l) {
                ur.addChangeListener(l);
            }

            public void removeChangeListener(ChangeListener l) {
                ur.removeChangeListener(l);
            }

            public String getUndoPresentationName() {
                return ur.getUndoPresentationName();
            }

            public String getRedoPresentationName() {
                return ur.getRedoPresentationName();
            }
        };
    }

    /**
     * Follows the given canvas and its document; the same canvas again changes nothing.
     * @param c the canvas, or null
     */
    private void setVectorCanvas(VectorCanvas c) {
        if (c == canvas) {
            return;
        }
        if (canvas != null) {
            // Detached from the old canvas first, so its document changes are no longer followed.
            canvas.removePropertyChangeListener("document", documentListener);
        }
        canvas = c;
        if (canvas != null) {
            canvas.addPropertyChangeListener("document", documentListener);
        }
        // A null canvas also clears the document, which detaches the mutation listener.
        setDocument((canvas == null) ? null : canvas.getSVGDocument());
    }

    private void setDocument(SVGDocument doc) {
        if (document != null) {
            // Removal needs the same listener object and capture flag used when it was added.
            for (String type : MUTATION_TYPES) {
                ((EventTarget) document).removeEventListener(type, mutationListener, false);
            }
        }
        document = doc;
        // Pending changes belong to the old document.
        changedDefs.clear();
        if (document != null) {
            for (String type : MUTATION_TYPES) {
                ((EventTarget) document).addEventListener(type, mutationListener, false);
            }
        }
        addButton.setEnabled(document != null);
        reloadList();
    }

    /**
     * Lists the definitions of the document in document order, keeping the selection (and the
     * panel) when the selected one is still there.
     */
    private void reloadList() {
        // Taken before clearing, since clearing drops the selection.
        Object selected = defsList.getSelectedValue();
        reloading = true;
        try {
            listModel.clear();
            if (document != null) {
                // "*" yields every SVG element in document order, including definitions outside
                // defs.
                NodeList nodeList = document.getElementsByTagNameNS(SVG_NS, "*");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    if (DEF_NAMES.contains(nodeList.item(i).getLocalName())) {
                        listModel.addElement(nodeList.item(i));
                    }
                }
            }
            if ((selected != null) && listModel.contains(selected)) {
                defsList.setSelectedValue(selected, true);
            }
        } finally {
            reloading = false;
        }
        // Selection events were ignored while reloading. A lost selection clears the panel here; a
        // kept one leaves the panel as it was.
        if (defsList.getSelectedValue() != shownElement) {
            showElement(null);
        }
    }

    /**
     * Shows the panel of the element's type. The panel gets the canvas first and is made visible
     * before it loads the element (the gradient previews paint only while visible).
     */
    private void showElement(SVGElement elt) {
        shownElement = elt;
        if (elt == null) {
            shownPane = null;
            cardLayout.show(cardPane, EMPTY_CARD);
            return;
        }
        String name = elt.getLocalName();
        shownPane = panes.get(name);
        if (shownPane == null) {
            if (name.equals("linearGradient")) {
                shownPane = new LinearGradientProperties();
            } else if (name.equals("radialGradient")) {
                shownPane = new RadialGradientProperties();
            } else if (name.equals("pattern")) {
                shownPane = new PatternProperties();
            } else if (name.equals("marker")) {
                shownPane = new MarkerProperties();
            } else {
                // Only names in DEF_NAMES are listed, so the remaining one is filter.
                shownPane = new renmevan.sketsa.windows.defs.filter.FilterProperties();
            }
            panes.put(name, shownPane);
            cardPane.add(shownPane, name);
        }
        // Given each time, because a reused panel may last have served another editor.
        shownPane.setVectorCanvas(canvas);
        cardLayout.show(cardPane, name);
        shownPane.setSVGElement(elt);
    }

    /**
     * Reloads the shown panel from the DOM, or clears it when its element has left the document.
     */
    private void refreshShownPane() {
        if (shownElement == null) {
            return;
        }
        // An element removed meanwhile, for example by an undo, makes the reload clear the panel.
        if (!isInDocument(shownElement)) {
            reloadList();
        } else {
            shownPane.refreshProperties();
        }
    }

    private boolean isInDocument(Node node) {
        // A detached node reaches null and counts as outside; so does null.
        while ((node != null) && (node != document)) {
            node = node.getParentNode();
        }
        return node != null;
    }

    /**
     * Adds a new definition of the given element name with a unique id to the defs element of
     * the document (created as the first child of the root if there is none), in one undo step,
     * and selects it.
     */
    private void addDefinition(String name) {
        // Needs a document and canvas; only reachable through addButton, which is enabled only
        // then.
        Element root = document.getRootElement();
        Element defs = null;
        // Only a defs that is a direct child of the root is reused.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (SVG_NS.equals(n.getNamespaceURI()) && "defs".equals(n.getLocalName())) {
                defs = (Element) n;
                break;
            }
        }
        // Takes the first free number from 1. With linearGradient1 and linearGradient2 taken the
        // id is linearGradient3; with only linearGradient2 taken it is linearGradient1.
        int index = 1;
        while (document.getElementById(name + index) != null) {
            index++;
        }
        Element elt = document.createElementNS(SVG_NS, name);
        // Set while the element is detached, before the undo step starts.
        elt.setAttributeNS(null, "id", name + index);

        DOMUndoManager undoManager = canvas.getUndoManager();
        // end() in finally closes the step even if an insertion throws.
        undoManager.start("Add Definition");
        try {
            if (defs == null) {
                defs = document.createElementNS(SVG_NS, "defs");
                root.insertBefore(defs, root.getFirstChild());
            }
            defs.appendChild(elt);
        } finally {
            undoManager.end();
        }
        // Reloaded now because the mutation flush is deferred; otherwise the new element would not
        // be in the list to select.
        reloadList();
        // This selection is not made during a reload, so it shows the element's panel.
        defsList.setSelectedValue(elt, true);
    }

    /**
     * Collects changes inside definitions; they are handled together once the current event is
     * done.
     */
    private void mutationHandleEvent(MutationEvent evt) {
        // Without this, the set-to-none-and-back writes in flush would queue another flush each
        // time.
        if (flushing) {
            return;
        }
        Node target = (Node) evt.getTarget();
        Element def = null;
        // The nearest enclosing definition is taken, so a change to a filter's child counts for
        // that filter.
        for (Node n = target; (n != null) && (def == null); n = n.getParentNode()) {
            if (SVG_NS.equals(n.getNamespaceURI()) && DEF_NAMES.contains(n.getLocalName())) {
                def = (Element) n;
            }
        }
        if (def == null) {
            return;
        }
        // The list is rebuilt only when a definition itself is inserted or removed, or its id
        // changes.
        if ((target == def) && (!evt.getType().equals("DOMAttrModified") || "id".equals(evt.getAttrName()))) {
            listChanged = true;
        }
        changedDefs.add(def);
        // Many mutations within one event lead to a single flush.
        if (!flushPending) {
            flushPending = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    flush();
                }
            });
        }
    }

    /**
     * Makes the elements that use a changed definition pick up the change (the renderer builds a
     * paint, marker or filter when the referencing property is set) and repaints the canvas.
     * Changes made while this window is not active come from elsewhere, so the shown panel is
     * reloaded then.
     */
    private void flush() {
        flushPending = false;
        flushing = true;
        try {
            if (listChanged) {
                listChanged = false;
                reloadList();
            }
            for (Element def : changedDefs) {
                // Definitions that have since been removed are skipped.
                if (isInDocument(def)) {
                    updateReferencingElements(def);
                }
            }
            // While this window is active, the change came from its own panel, which already shows
            // it.
            if ((shownElement != null) && changedDefs.contains(shownElement)
                    && (TopComponent.getRegistry().getActivated() != this)) {
                refreshShownPane();
            }
            // flushing keeps the set from changing while it is iterated.
            changedDefs.clear();
            if (canvas != null) {
                canvas.refresh();
            }
        } finally {
            flushing = false;
        }
    }

    /**
     * Sets each property that references the definition first to none and then back to its
     * value, in the attribute or style declaration where it is written.
     */
    private void updateReferencingElements(Element def) {
        String id = def.getAttributeNS(null, "id");
        // Without an id nothing can reference it through url(#id).
        if (id.length() == 0) {
            return;
        }
        // Matches url(#id), url('#id') and url("file.svg#id"), with optional spaces. The quoted id
        // must match exactly, so url(#id2) does not count.
        Pattern pattern = Pattern.compile("url\\(\\s*['\"]?[^#)'\"]*#" + Pattern.quote(id) + "['\"]?\\s*\\)");
        // Elements in every namespace are scanned; only stylable ones can carry these properties.
        NodeList nodeList = document.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (!(nodeList.item(i) instanceof SVGStylable)) {
                continue;
            }
            Element elt = (Element) nodeList.item(i);
            CSSStyleDeclaration style = ((SVGStylable) elt).getStyle();
            for (String name : REFERENCE_PROPERTIES) {
                String value = elt.getAttributeNS(null, name);
                if (pattern.matcher(value).find()) {
                    // The detour through none makes the property really change, and the renderer
                    // rebuilds from the changed definition. These writes are ignored by the
                    // mutation listener while flushing.
                    elt.setAttributeNS(null, name, "none");
                    elt.setAttributeNS(null, name, value);
                }
                // An unset style property reads as "", which never matches.
                value = style.getPropertyValue(name);
                if (pattern.matcher(value).find()) {
                    // The priority is kept so that !important survives the rewrite.
                    String priority = style.getPropertyPriority(name);
                    style.setProperty(name, "none", priority);
                    style.setProperty(name, value, priority);
                }
            }
        }
    }
}
