package renmevan.sketsa.windows.properties;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JTabbedPane;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.canvas.event.CanvasSelectionListener;
import renmevan.sketsa.cookies.SVGEditorCookie;

import org.openide.ErrorManager;
import org.openide.awt.UndoRedo;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Window holding the geometry, fill, marker and filter panels. It follows the active editor's
 * canvas and passes its selection to every panel.
 */
public final class PropertiesTopComponent extends TopComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Created lazily by getDefault; deserialization also resolves to this same instance through
     * ResolvableHelper.
     */
    private static PropertiesTopComponent instance;
    private static final String PREFERRED_ID = "PropertiesTopComponent";
    /** Kept in a field so the lookup result stays reachable and keeps delivering events. */
    private Lookup.Result result;
    private LookupListener editorCookieLookupListener;
    private UndoRedo undoRedo;
    private SVGEditorCookie editorCookie;
    private VectorCanvas canvas;
    /**
     * Index 0 must stay the geometry panel, because scheduleRefresh skips it and refreshes only
     * the style panels.
     */
    private AbstractGraphicsProperties[] panels;
    private CanvasSelectionListener selectionListener;
    private PropertyChangeListener documentListener;
    /** True while a refresh of the style panels is queued. */
    private boolean refreshPending;

    private PropertiesTopComponent() {
        setLayout(new BorderLayout());
        setName(NbBundle.getMessage(PropertiesTopComponent.class, "CTL_PropertiesTopComponent"));
        setToolTipText(NbBundle.getMessage(PropertiesTopComponent.class, "HINT_PropertiesTopComponent"));
        initCustomComponents();

        editorCookieLookupListener = new LookupListener() {
            public void resultChanged(LookupEvent lookupEvent) {
                editorCookieChanged();
            }
        };
        // The global action context follows the active component, so this result changes whenever
        // focus moves between editors.
        result = Utilities.actionsGlobalContext().lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
        // Picks up an editor that is already active when the window is created.
        editorCookieChanged();
    }

    /** Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized PropertiesTopComponent getDefault() {
        if (instance == null) {
            instance = new PropertiesTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the PropertiesTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized PropertiesTopComponent findInstance() {
        // The window system is searched by the preferred ID, so a restored window is found instead
        // of a second one being created.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof PropertiesTopComponent) {
            return (PropertiesTopComponent) win;
        }
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window is saved and restored even when closed; writeReplace keeps the restore on the
        // singleton.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        // A helper is written in place of the component, so reading it back yields the singleton
        // through readResolve.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A restored window and findInstance end up sharing the one instance.
         */
        public Object readResolve() {
            return PropertiesTopComponent.getDefault();
        }
    }

    /**
     * The active editor's undo/redo, so Undo and Redo keep working while this window has focus.
     */
    @Override
    public UndoRedo getUndoRedo() {
        // Null before any editor was seen or after it closed; the default undo/redo is then used.
        if (undoRedo == null) return super.getUndoRedo();
        return undoRedo;
    }

    private void initCustomComponents() {
        GeometryProperties geometry = new GeometryProperties();
        FillProperties fill = new FillProperties();
        MarkerProperties marker = new MarkerProperties();
        FilterProperties filter = new FilterProperties();
        // Same order as the tabs; the geometry panel must stay first for scheduleRefresh.
        panels = new AbstractGraphicsProperties[] {geometry, fill, marker, filter};

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(NbBundle.getMessage(PropertiesTopComponent.class, "CTL_GeometryTab"), geometry);
        tabbedPane.addTab(NbBundle.getMessage(PropertiesTopComponent.class, "CTL_FillTab"), fill);
        tabbedPane.addTab(NbBundle.getMessage(PropertiesTopComponent.class, "CTL_MarkerTab"), marker);
        tabbedPane.addTab(NbBundle.getMessage(PropertiesTopComponent.class, "CTL_FilterTab"), filter);
        add(tabbedPane, BorderLayout.CENTER);

        selectionListener = new CanvasSelectionListener() {
            public void valueChanged(CanvasSelectionEvent evt) {
                setSelectionList(evt.getSelectionList());
            }

            public void borderChanged(CanvasSelectionEvent evt) {
                // The canvas is refreshed after every edit, undo and redo; style changes fire no
                // event of their own, so the style panels reload here.
                scheduleRefresh();
            }
        };
        documentListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A replaced document is answered by resending the current selection to every
                // panel.
                setSelectionList(canvas.getCanvasSelection().getSelectionList());
            }
        };
    }

    private void editorCookieChanged() {
        Collection c = result.allInstances();
        // Only the first cookie is used when several are present.
        if (!c.isEmpty()) {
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
     * Moves the listeners to the new canvas and gives every panel the canvas, then its selection.
     * Does nothing for the canvas already shown.
     */
    private void setVectorCanvas(VectorCanvas newCanvas) {
        // Also covers null to null; registering twice would deliver every event twice.
        if (newCanvas == canvas) return;
        if (canvas != null) {
            // Listeners leave the old canvas first, so its events no longer reach the panels.
            canvas.getCanvasSelection().removeSelectionListener(selectionListener);
            canvas.removePropertyChangeListener("document", documentListener);
        }
        canvas = newCanvas;
        // Panels get an empty list rather than null when there is no canvas.
        List list = Collections.EMPTY_LIST;
        if (canvas != null) {
            canvas.getCanvasSelection().addSelectionListener(selectionListener);
            canvas.addPropertyChangeListener("document", documentListener);
            list = canvas.getCanvasSelection().getSelectionList();
        }
        for (int i = 0; i < panels.length; i++) {
            // Every panel gets the canvas before the selection, so it can use the canvas while
            // loading the selection.
            panels[i].setVectorCanvas(canvas);
        }
        setSelectionList(list);
    }

    private void setSelectionList(List list) {
        for (int i = 0; i < panels.length; i++) {
            panels[i].setSelectionList(list);
        }
    }

    /** Queues one refresh of the style panels for any number of border changes. */
    private void scheduleRefresh() {
        if (refreshPending) return;
        refreshPending = true;
        // Runs after the current event, so a burst of border changes gives one refresh. The flag
        // is cleared first, so a change during the refresh queues another one.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                refreshPending = false;
                // A canvas without a document has nothing to load.
                if (canvas == null || canvas.getSVGDocument() == null) return;
                // panels[0], the geometry panel, follows its element's attribute events itself.
                for (int i = 1; i < panels.length; i++) {
                    panels[i].refresh();
                }
            }
        });
    }
}
