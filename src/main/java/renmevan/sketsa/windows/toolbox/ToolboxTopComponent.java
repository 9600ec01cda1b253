/*
 * Builds a tool palette from the tool actions declared under the Sketsa/Toolbox/Items folder of
 * the default file system, and connects the chosen tool to whichever SVG editor is active. A
 * lookup listener on the global action context tracks the current SVGEditorCookie, adopts its
 * undo/redo and pushes the selected tool onto that editor's canvas. Subfolders become combo
 * buttons whose popups hold radio menu items, and other entries become toggle buttons; a hidden
 * none button in the main group is used to clear the selection. Selection changes go through
 * ToolItemStateListener into updateToolActionEditorCookie, and tool messages go to the editor's
 * status text. A file change listener on the item folder rebuilds the whole palette on the event
 * queue, first detaching the old actions and listeners.
 */
package renmevan.sketsa.windows.toolbox;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;

import renmevan.sketsa.canvas.tool.SelectionTool;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.event.MessageEvent;
import renmevan.sketsa.event.MessageListener;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;
import renmevan.swing.button.ComboToggleButton;

import org.openide.ErrorManager;
import org.openide.awt.UndoRedo;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileAttributeEvent;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays the tool box.
 */
public final class ToolboxTopComponent extends TopComponent {
    private static final long serialVersionUID = 1L;
    /**
     * Lazily created by getDefault; the window system may hold the instance that findInstance
     * looks up instead.
     */
    private static ToolboxTopComponent instance;
    
    private static final String PREFERRED_ID = "ToolboxTopComponent";
    /**
     * Folder path relative to the default file system root whose children define the palette; if
     * it is absent, nothing is built and no change listener is attached.
     */
    private static final String ITEM_FOLDER_NAME = "Sketsa/Toolbox/Items";
    /**
     * Kept as a field so the lookup result, and with it the registered listener, stays referenced
     * while this component lives.
     */
    private Lookup.Result result = null;
    private LookupListener editorCookieLookupListener = null;
    /**
     * Undo/redo of the active editor, or null, in which case getUndoRedo falls back to the
     * superclass.
     */
    private UndoRedo undoRedo;
    /**
     * Editor currently driving the palette; null until an SVG editor becomes active, or after the
     * last one has closed.
     */
    private SVGEditorCookie editorCookie;
    private ButtonGroup buttonGroup;
    /**
     * Selecting this button deselects every other button in the main group; it is never added to
     * the panel.
     */
    private JToggleButton noneButton;
    
    private Dimension itemComponentSize;
    private Insets itemComponentMargin;
    private ToolMessageListener toolMessageListener;
    private ItemListener toolItemStateListener;
    /**
     * Action whose tool is installed on the active canvas; null when no tool is selected.
     */
    private AbstractToolAction selectedToolAction;
    /**
     * Every tool action created by the last build, kept so removeAllItems can detach their cookies
     * and message listeners.
     */
    private List<AbstractToolAction> actionToolList;
    
    private ToolboxTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(ToolboxTopComponent.class, "CTL_ToolboxTopComponent"));
        setToolTipText(NbBundle.getMessage(ToolboxTopComponent.class, "HINT_ToolboxTopComponent"));
        
        // The palette is built before the lookup listener is attached, so every cookie change
        // finds the buttons and the none button already in place.
        initCustomComponents();
        
        editorCookieLookupListener = new LookupListener() {
            public void resultChanged(LookupEvent lookupEvent) {
                editorCookieLookupListenerResultChanged(lookupEvent);
            }
        };
        // actionsGlobalContext follows the focused component, so switching documents changes this
        // SVGEditorCookie result.
        result = Utilities.actionsGlobalContext().lookupResult(SVGEditorCookie.class);
        result.addLookupListener(editorCookieLookupListener);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        setLayout(new FlowLayout());
    }
    
    /**
     * Synchronized lazy creation keeps a single instance even when called from several threads.
     */
    public static synchronized ToolboxTopComponent getDefault() {
        if (instance == null) {
            instance = new ToolboxTopComponent();
        }
        return instance;
    }
    
    /**
     * Obtain the ToolboxTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized ToolboxTopComponent findInstance() {
        // Prefers the instance the window system registered under PREFERRED_ID, and falls back to
        // getDefault with a logged warning when none is found or the found one has another type.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING, "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof ToolboxTopComponent) {
            return (ToolboxTopComponent)win;
        }
        ErrorManager.getDefault().log(ErrorManager.WARNING, "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }
    
    public int getPersistenceType() {
        // Always persisted, so the window system serializes it through writeReplace.
        return TopComponent.PERSISTENCE_ALWAYS;
    }
    
    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        // Only the helper is written; on reading it resolves to the shared instance, so no palette
        // state is stored.
        return new ResolvableHelper();
    }
    
    protected String preferredID() {
        return PREFERRED_ID;
    }
    
    /**
     * Serialized in place of the component; readResolve returns getDefault so deserialization
     * never creates a second palette.
     */
    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        public Object readResolve() {
            return getDefault();
        }
    }
    
    @Override
    public UndoRedo getUndoRedo() {
        // Lets undo and redo act on the active editor while the palette has focus.
        if (undoRedo == null) return super.getUndoRedo();
        return undoRedo;
    }
    
    private void initCustomComponents() {
        // A 28x28 cell minus 2 pixels of margin on each side leaves a 24x24 area for the icon.
        itemComponentSize = new Dimension(28,28);
        itemComponentMargin = new Insets(2,2,2,2);
        toolMessageListener = new ToolMessageListener();
        toolItemStateListener = new ToolItemStateListener();
        // Must exist before buildToolboxItems, which fills it.
        actionToolList = new ArrayList<AbstractToolAction>();
        
        buildToolboxItems();
        
        // listen any changes to the toolbox item folder and rebuild the items at runtime
        FileSystem fs = Repository.getDefault().getDefaultFileSystem();
        FileObject fo = fs.getRoot().getFileObject(ITEM_FOLDER_NAME);
        if (fo == null) return;
        fo.addFileChangeListener(new FileChangeAdapter() {
            // Set false on every event and true after a rebuild; with two events before the queue
            // drains, two runnables are queued, the first rebuilds and sets it true, and the
            // second skips.
            private boolean valid = false;   // don't rebuilt if the previous thread haven't run
            public void fileFolderCreated(FileEvent fe) {rebuiltToolbox();}
            public void fileDataCreated(FileEvent fe) {rebuiltToolbox();}
            public void fileChanged(FileEvent fe) {rebuiltToolbox();}
            public void fileDeleted(FileEvent fe) {rebuiltToolbox();}
            public void fileRenamed(FileRenameEvent fe) {rebuiltToolbox();}
            public void fileAttributeChanged(FileAttributeEvent fe) {rebuiltToolbox();}
            
            public void rebuiltToolbox() {
                // quick hack, don't do it more than once at time
                valid = false;
                // push in EDT queue to update UI
                EventQueue.invokeLater(new Runnable () {
                    public void run() {
                        if (valid) return;
                        buildToolboxItems();
                        valid = true;
                    }
                });
            }
        });
    }
    
    /**
     * A different cookie is adopted together with its undo/redo and receives the selected tool,
     * while an equal cookie is ignored. An empty result keeps the old cookie while its editor is
     * still open, so moving focus to a non-editor window does not unbind the tool.
     */
    private void editorCookieLookupListenerResultChanged(LookupEvent lookupEvent) {
        Lookup.Result r = (Lookup.Result)lookupEvent.getSource();
        Collection c = r.allInstances();
        
        if (!c.isEmpty()) {
            // Only the first instance is used when several are present.
            SVGEditorCookie cookie = (SVGEditorCookie) c.iterator().next();
            
            if (editorCookie != null) {
                if (!editorCookie.equals(cookie)) {
                    editorCookie = cookie;
                    undoRedo = editorCookie.getUndoRedo();
                    updateToolActionEditorCookie();
                }
            } else {
                editorCookie = cookie;
                undoRedo = editorCookie.getUndoRedo();
                updateToolActionEditorCookie();
            }
        } else {
            if (editorCookie != null) {
                // Still open means focus only moved elsewhere, so the editor stays bound.
                if (editorCookie.isOpened()) return;
                undoRedo = null;
                editorCookie = null;
                updateToolActionEditorCookie();
            }
        }
    }
    
    /**
     * Installs the selected action's tool on the active canvas, or clears the canvas tool when
     * nothing is selected; does nothing without an editor, or when the editor has no canvas
     * component.
     */
    private void updateToolActionEditorCookie() {
        if (editorCookie == null) return;
        CanvasTopComponent canvasTC = editorCookie.getVectorCanvasTopComponent();
        if (canvasTC != null && selectedToolAction != null) {
            // The action needs the cookie too: a click on its already selected button reinstalls the tool.
            selectedToolAction.setSVGEditorCookie(editorCookie);
            canvasTC.getVectorCanvas().setTool(selectedToolAction.getTool());
            if (selectedToolAction.getTool() instanceof SelectionTool) {
                SelectionTool selectionTool = (SelectionTool) selectedToolAction.getTool();
                // inform CanvasSelection to use selected selection tool
                canvasTC.getVectorCanvas().getCanvasSelection().setSelectionTool(selectionTool);
            }
        } else if (canvasTC != null) {
            canvasTC.getVectorCanvas().setTool(null);
        }
    }
    
    /**
     * Reverses what buildToolboxItems added: action cookies, message listeners, components and the
     * selection, then clears the canvas tool.
     */
    private void removeAllItems() {
        // get rid all added ToolActions and its messageListener
        // to avoid memory leak
        for (int i=0; i<actionToolList.size(); i++) {
            AbstractToolAction action = (AbstractToolAction) actionToolList.get(i);
            action.setSVGEditorCookie(null);
            action.getTool().removeMessageListener(toolMessageListener);
        }
        actionToolList.clear();
        
        removeAll();
        selectedToolAction = null;
        // Selecting the previous none button fires DESELECTED on the previously selected tool
        // button, and its listener clears that action's cookie.
        clearSelectedButton();
        if (editorCookie == null) return;
        CanvasTopComponent canvasTC = editorCookie.getVectorCanvasTopComponent();
        if (canvasTC != null) {
            canvasTC.getVectorCanvas().setTool(null);
        }
    }
    
    /**
     * Returns to the no-tool state: the none button deselects the other buttons in its group, and
     * with no selected action the canvas tool is cleared.
     */
    private void clearSelectedButton() {
        if (noneButton != null) noneButton.setSelected(true);
        selectedToolAction = null;
        updateToolActionEditorCookie();
    }
    
    /**
     * The order matters: old items go first, then a new group is filled, and the none button must
     * join that new group to be able to clear it.
     */
    private void buildToolboxItems() {
        FileSystem fs = Repository.getDefault().getDefaultFileSystem();
        FileObject fo = fs.getRoot().getFileObject(ITEM_FOLDER_NAME);
        if (fo == null) return;
        
        removeAllItems();
        buttonGroup = new ButtonGroup();
        buildToolboxItems(fo, this, buttonGroup);
        
        // always create an instance to clear selection
        noneButton = new JToggleButton();
        // Added only to the group and never to the panel, so it stays invisible.
        buttonGroup.add(noneButton);
        clearSelectedButton();
        
        // The component tree changed after layout, so layout and painting are requested
        // explicitly.
        revalidate();
        repaint();
    }
    
    /**
     * Creates one item per folder child, in DataFolder order. Subfolders become combo toggle
     * buttons filled recursively with radio menu items; other entries must create an
     * AbstractToolAction. Items join buttonGroup, which is the main group at top level and a
     * separate group inside each popup.
     */
    private void buildToolboxItems(FileObject fo, JComponent comp, ButtonGroup buttonGroup) {
        DataFolder df = DataFolder.findFolder(fo);
        DataObject[] childs = df.getChildren();
        
        for (int i=0; i<childs.length; i++) {
            DataObject dob = childs[i];
            if (dob.getPrimaryFile().isFolder()) {
                FileObject childFo = childs[i].getPrimaryFile();
                ComboToggleButton comboButton = new ComboToggleButton();
                configureToolboxItem(comboButton);
                // The popup gets its own group, so one of its items stays selected while another
                // top-level button is chosen.
                buildToolboxItems(childFo, comboButton.getPopupMenu(), new ButtonGroup());
                comboButton.addItemListener(toolItemStateListener);
                MenuElement[] menuItems = comboButton.getPopupMenu().getSubElements();
                if (menuItems != null) {
                    for (int v=0; v<menuItems.length; v++) {
                        if (menuItems[v] instanceof JRadioButtonMenuItem) {
                            JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)  menuItems[v];
                            menuItem.setSelected(true);    // by default, set the first item selected
                            break;
                        }
                    }
                }
                
                comp.add(comboButton);
                buttonGroup.add(comboButton);
            } else {
                InstanceCookie ck = (InstanceCookie) dob.getCookie(InstanceCookie.class);
                Object instanceObj;
                try {
                    // A missing cookie or a failed creation is reported, and the entry is skipped
                    // without stopping the rest of the palette.
                    instanceObj = ck.instanceCreate();
                } catch(Exception ex) {
                    instanceObj = null;
                    ErrorManager.getDefault().notify(ErrorManager.ERROR, ex);
                }
                if (!(instanceObj instanceof AbstractToolAction)) {
                    ErrorManager.getDefault().notify(ErrorManager.ERROR,
                            new RuntimeException("Toolbox Item should be instanceof AbstractToolAction"));
                } else {
                    AbstractToolAction action = (AbstractToolAction) instanceObj;
                    AbstractButton toolComp = null;
                    // Top-level entries get styled toggle buttons; entries inside a popup become
                    // radio menu items.
                    if (comp.equals(this)) {
                        toolComp = new JToggleButton(action);
                        configureToolboxItem(toolComp);
                        // display the action name as tip
                        toolComp.setToolTipText(action.getName());
                    } else {
                        toolComp = new JRadioButtonMenuItem(action);
                    }
                    if (toolComp != null) {
                        comp.add(toolComp);
                        buttonGroup.add(toolComp);
                        actionToolList.add(action);
                        toolComp.addItemListener(toolItemStateListener);
                        // Each tool reports status messages through the shared listener, which
                        // removeAllItems removes again.
                        action.getTool().addMessageListener(toolMessageListener);
                    }
                }
            }
        }
    }
    
    /**
     * Styles a button as a flat icon cell: the border and background show on hover and while the
     * button is selected, and hide again on exit or deselection.
     */
    private void configureToolboxItem(AbstractButton button) {
        button.setText("");
        button.setMargin(itemComponentMargin);
        button.setPreferredSize(itemComponentSize);
        button.setMaximumSize(itemComponentSize);
        button.setFocusPainted(false);
        button.setRolloverEnabled(true);
        
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        
        button.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                AbstractButton btn = (AbstractButton) evt.getSource();
                // Selected buttons keep their highlight, so both enter and exit leave them alone.
                if (!btn.isSelected()) {
                    btn.setBorderPainted(true);
                    btn.setContentAreaFilled(true);
                }
            }
            public void mouseExited(MouseEvent evt) {
                AbstractButton btn = (AbstractButton) evt.getSource();
                if (!btn.isSelected()) {
                    btn.setBorderPainted(false);
                    btn.setContentAreaFilled(false);
                }
            }
        });
        
        button.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                AbstractButton btn = (AbstractButton) evt.getSource();
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    btn.setBorderPainted(true);
                    btn.setContentAreaFilled(true);
                } else {
                    btn.setBorderPainted(false);
                    btn.setContentAreaFilled(false);
                }
            }
        });
    }
    
    /**
     * Forwards tool messages to the status text of the active editor's canvas; messages are
     * dropped when no editor is bound.
     */
    private class ToolMessageListener implements MessageListener {
        public void messageReceived(MessageEvent evt) {
            if (editorCookie == null) return; // non SVG document active
            editorCookie.getVectorCanvasTopComponent().setStatusText(evt.getMessage());
        }
    }
    
    /**
     * Shared by all tool buttons, combo buttons and menu items: a selection makes the source's
     * action the selected one and installs it, and a deselection detaches that action from the
     * editor.
     */
    private class ToolItemStateListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            AbstractButton button = (AbstractButton) evt.getItemSelectable();
            
            // Assumes every source carries an AbstractToolAction as its action.
            AbstractToolAction action = (AbstractToolAction) button.getAction();
            
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                selectedToolAction = action;
                updateToolActionEditorCookie();
            } else {
                // cleanup for de-selected tool
                action.setSVGEditorCookie(null);
            }
        }
    }
    
}
