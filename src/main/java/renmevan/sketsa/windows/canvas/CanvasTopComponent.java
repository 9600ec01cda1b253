/*
 * Hosts one SVG document in an editor window: a zoomable VectorCanvas centred in a scroll pane
 * with optional rulers, a zoom combo and a two-item status bar for pointer coordinates and
 * messages. setSVGDataObject must run before most features work, since it builds the rulers, loads
 * the document into the canvas and creates the undo/redo support; the canvas "document" listener
 * then writes changes back to that data object. Zoom takes one path: Ctrl+wheel, preset picks and
 * typed values all reach the combo's item listener, which sets the canvas zoom, and the resulting
 * resize writes the zoom back into the combo under the zoomComboInAction guard. Cut, copy, paste
 * and delete reach the inner actions through the action-map chain, and the context menu is built
 * from a layer folder and rebuilt after that folder changes.
 */
package renmevan.sketsa.windows.canvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

import renmevan.sketsa.Application;
import renmevan.sketsa.canvas.Ruler;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.cookies.SVGEditorCookie;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.registration.RegistrationManager;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ZoomUtilities;
import renmevan.swing.statusbar.StatusBar;
import renmevan.swing.statusbar.StatusBarItem;

import org.openide.DialogDisplayer;
import org.openide.ErrorManager;
import org.openide.NotifyDescriptor;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.actions.PasteAction;
import org.openide.awt.Actions;
import org.openide.awt.Mnemonics;
import org.openide.awt.UndoRedo;
import org.openide.cookies.CloseCookie;
import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileAttributeEvent;
import org.openide.filesystems.FileChangeAdapter;
import org.openide.filesystems.FileChangeListener;
import org.openide.filesystems.FileEvent;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileRenameEvent;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.actions.BooleanStateAction;
import org.openide.util.actions.CallbackSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.w3c.dom.svg.SVGDocument;

/**
 * This is the main top component that display the SVGDocument
 * 
 */
public class CanvasTopComponent extends TopComponent {

    /**
     * Returned by preferredID as this window's identifier in the window system.
     */
    private static final String PREFERRED_ID = "CanvasTopComponent";
    /**
     * Folder in the default file system whose entries become the context menu; subfolders turn
     * into submenus.
     */
    private static final String POPUP_FOLDER_NAME = "Sketsa/Canvas/Popup";
    /**
     * The file being edited; null until setSVGDataObject runs, yet the document listener, canClose
     * and componentActivated all read it.
     */
    private SVGDataObject data;
    private VectorCanvas canvas;
    private JScrollPane scrollPane;
    /**
     * Tracks whether the rulers are attached as scroll pane headers; the rulers themselves are
     * built in setSVGDataObject.
     */
    private boolean rulerVisible;
    private Ruler horizontalRuler;
    private Ruler verticalRuler;
    // pixels
    private int unitType = 0;
    private JButton unitButton;
    private JComboBox zoomCombo;
    private StatusBar statusBar;
    /**
     * Set true while the resize listener writes the current zoom into the combo, so the item
     * listener ignores that change instead of applying the zoom again.
     */
    private boolean zoomComboInAction = false;
    /**
     * Created in setSVGDataObject after the document is loaded; until then getUndoRedo falls back
     * to the default.
     */
    private CanvasUndoRedo undoRedo;
    private JPopupMenu popupMenu;
    /**
     * Cleared by the popup folder listener; showPopup rebuilds the menu while it is false, so
     * folder changes show up on the next popup request rather than at once.
     */
    private boolean popupMenuValid = false;
    /**
     * Kept in a field because the folder holds it only through a weak wrapper; without this strong
     * reference it could be collected and change events would stop.
     */
    private FileChangeListener popupFolderListener;

    /**
     * Returns the editor of the canvas window shown in the editor area. A tool window opened
     * while another tool window is active finds no editor in the global context, so it follows
     * this one.
     * @return the editor cookie, or <code>null</code> if no canvas window is showing
     */
    public static SVGEditorCookie findShownEditorCookie() {
        // Returns the first opened canvas window that is currently showing, so with several
        // visible the registry order decides.
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof CanvasTopComponent && tc.isShowing()) {
                return tc.getLookup().lookup(SVGEditorCookie.class);
            }
        }
        return null;
    }
    
    /**
     * Constructor
     */
    public CanvasTopComponent() {
        initializeCustom();
    }

    /**
     * Custom initialization
     */
    protected void initializeCustom() {

        canvas = new VectorCanvas();
        canvas.setBackground(Color.WHITE);
        canvas.setBorder(new LineBorder(Color.BLACK, 1, false));

        // setup scroll pane
        setLayout(new BorderLayout());

        // GridBagLayout keeps the canvas centered when it is
        // smaller than the scroll pane
        JPanel pane = new JPanel();
        pane.setLayout(new GridBagLayout());
        pane.add(canvas, new GridBagConstraints());
        pane.setOpaque(false);

        // The custom viewport draws an extra image over the view after the normal painting.
        CanvasViewport vp = new CanvasViewport();
        vp.setView(pane);
        scrollPane = new JScrollPane();


        scrollPane.setViewport(vp);

        // Starts as "px" because unitType is 0.
        unitButton = new JButton(unitTypeToString(unitType));
        unitButton.setFont(new Font("Monospaced", Font.PLAIN, 10));
        unitButton.setMargin(new Insets(0, 0, 0, 0));
        unitButton.setFocusPainted(false);
        unitButton.setFocusable(false);
        unitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // a click steps the rulers to the next unit
                unitType = getNextUnitType();
                unitButton.setText(unitTypeToString(unitType));
                horizontalRuler.setUnitType(unitType);
                verticalRuler.setUnitType(unitType);
            }
        });
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, unitButton);
        add(scrollPane, BorderLayout.CENTER);

        // setup bottom pane
        String[] zoomValues = {
            "5%", "10%", "25%", "50%", "75%", "100%", "150%",
            "200%", "300%", "400%", "600%", "800%"
        };

        zoomCombo = new JComboBox(zoomValues);
        // The prototype sizes the combo for a wide entry, and fixing the preferred size keeps its
        // width steady as the typed text varies.
        zoomCombo.setPrototypeDisplayValue("9999%");
        Dimension dim = zoomCombo.getPreferredSize();
        zoomCombo.setPreferredSize(dim);
        zoomCombo.setMaximumRowCount(zoomValues.length);
        zoomCombo.setFocusable(false);
        // Editable so any percentage, not only the presets, can be entered;
        // zoomComboItemStateChanged parses the text.
        zoomCombo.setEditable(true);
        // the editor copies the combo's focusability; it must take focus so a value can be typed
        zoomCombo.getEditor().getEditorComponent().setFocusable(true);
        zoomCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                zoomComboItemStateChanged(evt);
            }
        });

        statusBar = new StatusBar();
        // Item 0, 75 wide, shows the pointer position in document units; item 1, 200 wide, is the
        // message item written by setStatusText.
        StatusBarItem statusBarItem = new StatusBarItem(" ", 75, 0);
        statusBar.addItem(statusBarItem);
        statusBarItem = new StatusBarItem(" ", 200, 2);
        statusBar.addItem(statusBarItem);

        JPanel bottomPane = new JPanel();
        bottomPane.setLayout(new BorderLayout());
        bottomPane.add(zoomCombo, BorderLayout.WEST);
        bottomPane.add(statusBar, BorderLayout.CENTER);

        add(bottomPane, BorderLayout.SOUTH);
        // Rulers start hidden; setRulerVisible attaches them as scroll pane headers.
        rulerVisible = false;
        // Moves and drags show the pointer position in document units; leaving the canvas clears
        // the coordinate item.
        canvas.addMouseMotionListener(new MouseInputAdapter() {

            @Override
            public void mouseMoved(MouseEvent evt) {
                canvasMouseMoved(evt);
            }

            @Override
            public void mouseDragged(MouseEvent evt) {
                canvasMouseDragged(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                canvasMouseExited(evt);
            }
        });
        canvas.addMouseListener(new MouseInputAdapter() {

            @Override
            public void mouseExited(MouseEvent evt) {
                canvasMouseExited(evt);
            }
        });

        canvas.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                //we set the unitIncrement value to be proportional
                //the canvas size
                if (scrollPane != null) {
                    // The scroll step is one fiftieth of the canvas size rounded up: an 800x600
                    // canvas scrolls 16 px horizontally and 12 px vertically per wheel unit, and a
                    // zero-size canvas gets a step of 0.
                    int hInc = (int) Math.ceil(canvas.getWidth() / 50.0);
                    int vInc = (int) Math.ceil(canvas.getHeight() / 50.0);
                    scrollPane.getHorizontalScrollBar().setUnitIncrement(hInc);
                    scrollPane.getVerticalScrollBar().setUnitIncrement(vInc);
                }

                // The canvas size follows the zoom, so the combo is resynchronised here; the
                // pattern "#,###.##%" shows 1.5 as "150%" and 0.3333 as "33.33%".
                double zoom = canvas.getZoomFactor();
                NumberFormat nf = NumberFormat.getPercentInstance();
                if (nf instanceof DecimalFormat) {
                    ((DecimalFormat) nf).applyPattern("#,###.##%");
                }

                // The guard stops the item listener from treating this write as a user choice and
                // setting the zoom a second time.
                zoomComboInAction = true;
                zoomCombo.setSelectedItem(nf.format(zoom));
                zoomComboInAction = false;

                repaint();
            }
        });
        // Pushes the canvas document back into the data object whenever the canvas replaces it;
        // this relies on setSVGDataObject having set data first.
        canvas.addPropertyChangeListener("document", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                data.setSVGDocument(canvas.getSVGDocument());
            }
        });

        // wheel events are handled here: Ctrl zooms, Shift scrolls
        // horizontally, otherwise scroll vertically
        scrollPane.setWheelScrollingEnabled(false);
        scrollPane.addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent evt) {
                // support only units scrolling events
                // Block scrolling events are ignored entirely because wheel scrolling of the pane
                // itself is turned off.
                if (evt.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                    // do nothing
                    return;
                }
                int modifiers = evt.getModifiersEx();
                // Ctrl+wheel steps from the current zoom to the neighbouring preset, clamped at
                // both ends; the change then goes through the combo's item listener.
                if ((modifiers & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
                    // A positive rotation, the wheel turned towards the user, zooms in; a negative
                    // one zooms out; zero keeps the zoom, which is still rewritten to the combo.
                    int val = evt.getWheelRotation();
                    double zoom = canvas.getZoomFactor();
                    if (val > 0) {
                        zoom = ZoomUtilities.getNextZoomIn(zoom);
                    } else if (val < 0) {
                        zoom = ZoomUtilities.getNextZoomOut(zoom);
                    }
                    // The text is the zoom rounded to whole percent, so 1.5 becomes "150%";
                    // setting it fires the combo's item listener, which parses it and applies the
                    // zoom.
                    zoomCombo.setSelectedItem(Math.round(zoom * 100) + "%");
                } else if ((modifiers & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
                    // The distance is wheel units times the bar's unit increment: 3 units with an
                    // increment of 16 move 48 px; the bar's model keeps the value inside its
                    // range.
                    JScrollBar hBar = scrollPane.getHorizontalScrollBar();
                    int totalScrollAmount = evt.getUnitsToScroll() * hBar.getUnitIncrement();
                    hBar.setValue(hBar.getValue() + totalScrollAmount);
                } else {
                    // Same computation on the vertical bar; negative units scroll up.
                    JScrollBar vBar = scrollPane.getVerticalScrollBar();
                    int totalScrollAmount = evt.getUnitsToScroll() * vBar.getUnitIncrement();
                    vBar.setValue(vBar.getValue() + totalScrollAmount);
                }
            }
        });

        // compose a parent and child ActionMap s.t user can
        // override default handlers like cut, copy etc
        ActionMap tcActionMap = getActionMap();
        // The window's map falls back to the canvas map, so the canvas entries answer when this
        // window is active while entries put on the window's own map take precedence.
        ActionMap editorActionMap = canvas.getActionMap();
        tcActionMap.setParent(editorActionMap);

        // this is the place to override the default behaviour
        // of standard editor action like cut, copy etc
        CallbackSystemAction callCutAction =
                (CallbackSystemAction) SystemAction.get(CutAction.class);
        // The global Cut action looks its key up in the active window's action map, so binding the
        // key here makes it run CanvasCutAction; the three bindings below do the same for copy,
        // paste and delete.
        editorActionMap.put(callCutAction.getActionMapKey(), new CanvasCutAction());

        CallbackSystemAction callCopyAction =
                (CallbackSystemAction) SystemAction.get(CopyAction.class);
        editorActionMap.put(callCopyAction.getActionMapKey(), new CanvasCopyAction());

        CallbackSystemAction callPasteAction =
                (CallbackSystemAction) SystemAction.get(PasteAction.class);
        editorActionMap.put(callPasteAction.getActionMapKey(), new CanvasPasteAction());

        CallbackSystemAction callDeleteAction =
                (CallbackSystemAction) SystemAction.get(DeleteAction.class);
        editorActionMap.put(callDeleteAction.getActionMapKey(), new CanvasDeleteAction());


        // If the folder is missing, no listener is attached and no menu is built; showPopup then
        // finds popupMenu null and does nothing.
        FileSystem fs = Repository.getDefault().getDefaultFileSystem();
        FileObject fo = fs.getRoot().getFileObject(POPUP_FOLDER_NAME);
        if (fo != null) {
            // Every kind of change under the folder only marks the menu stale; the rebuild waits
            // until the next popup request.
            popupFolderListener = new FileChangeAdapter() {

                @Override
                public void fileFolderCreated(FileEvent fe) {
                    popupMenuValid = false;
                }

                @Override
                public void fileDataCreated(FileEvent fe) {
                    popupMenuValid = false;
                }

                @Override
                public void fileChanged(FileEvent fe) {
                    popupMenuValid = false;
                }

                @Override
                public void fileDeleted(FileEvent fe) {
                    popupMenuValid = false;
                }

                @Override
                public void fileRenamed(FileRenameEvent fe) {
                    popupMenuValid = false;
                }

                @Override
                public void fileAttributeChanged(FileAttributeEvent fe) {
                    popupMenuValid = false;
                }
            };
            fo.addFileChangeListener(FileUtil.weakFileChangeListener(popupFolderListener, fo));
        }

        if (fo != null) {
            // Built eagerly so the first popup request shows at once.
            createPopupMenu();
        }

        canvas.addMouseListener(new MouseInputAdapter() {

            @Override
            public void mousePressed(MouseEvent evt) {
                // Both press and release are checked because the popup trigger comes on press on
                // some platforms and on release on others.
                if (evt.isPopupTrigger()) {
                    showPopup(evt);
                }
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (evt.isPopupTrigger()) {
                    showPopup(evt);
                }
            }

            private void showPopup(MouseEvent evt) {
                // Rebuilds from the folder only after a change was reported; otherwise the
                // existing menu is reused.
                if (!popupMenuValid) {
                    createPopupMenu();
                }
                if (popupMenu == null) {
                    return;
                }
                popupMenu.validate();
                popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        });
    }

    /**
     * Create the Popup Menu
     *
     */
    @SuppressWarnings("deprecation")
    protected void createPopupMenu() {
        // Marked valid before building, so a missing folder or an empty result is not retried on
        // every click; only the folder listener clears the flag again.
        popupMenuValid = true;
        FileSystem fs = Repository.getDefault().getDefaultFileSystem();
        FileObject fo = fs.getRoot().getFileObject(POPUP_FOLDER_NAME);
        if (fo == null) {
            popupMenu = null;
            return;
        }
        popupMenu = new JPopupMenu();
        buildPopup(fo, popupMenu);
        // An empty menu is dropped so showPopup shows nothing instead of an empty popup.
        if (popupMenu.getComponentCount() <= 0) {
            popupMenu = null;
        }
    }

    /**
     * Build the popup menu
     *
     * @param fo
     * @param comp
     */
    @SuppressWarnings("deprecation")
    private void buildPopup(FileObject fo, JComponent comp) {
        // Children are walked in folder order; folders recurse into a new JMenu added to comp,
        // files are instantiated through their InstanceCookie.
        DataFolder df = DataFolder.findFolder(fo);
        DataObject[] childs = df.getChildren();
        for (int i = 0; i < childs.length; i++) {
            DataObject dob = childs[i];
            if (dob.getPrimaryFile().isFolder()) {
                FileObject childFo = childs[i].getPrimaryFile();
                JMenu menu = new JMenu();
                // The display name may carry a mnemonic marker, which Mnemonics turns into the
                // menu's mnemonic and strips from the label.
                Mnemonics.setLocalizedText(menu, dob.getNodeDelegate().getDisplayName());
                comp.add(menu);
                buildPopup(childFo, menu);
            } else {
                // create the instance declared by the file
                InstanceCookie ck = (InstanceCookie) dob.getCookie(InstanceCookie.class);
                Object instanceObj;
                try {
                    // A failing instance is reported and skipped, and the rest of the menu is
                    // still built.
                    instanceObj = ck.instanceCreate();
                } catch (Exception ex) {
                    instanceObj = null;
                    ErrorManager.getDefault().notify(ErrorManager.EXCEPTION, ex);
                }
                if (instanceObj != null) {
                    // A fresh separator is added rather than the instance, since the menu can be
                    // rebuilt and a Swing component belongs to only one parent.
                    if (instanceObj instanceof JSeparator) {
                        comp.add(new JSeparator());
                    } else if (instanceObj instanceof BooleanStateAction) {
                        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
                        Actions.connect(menuItem, (BooleanStateAction) instanceObj, true);
                        comp.add(menuItem);
                    } else if (instanceObj instanceof Action) {
                        JMenuItem menuItem = new JMenuItem();
                        Actions.connect(menuItem, (Action) instanceObj, true);
                        comp.add(menuItem);
                    }
                }
            }
        }
    }

    @Override
    public int getPersistenceType() {
        // The window is never stored with the window system state, so it is not restored in a
        // later session.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    protected void componentActivated() {
        super.componentActivated();
        if (data != null) {
            // Publishing the file's node as the activated node lets node-based actions work on
            // this file; the canvas then takes focus so keyboard shortcuts reach it.
            setActivatedNodes(new Node[]{
                        data.getNodeDelegate()
                    });
        }
        canvas.requestFocusInWindow();
    }

    @Override
    public boolean canClose() {
        // Closing needs both the window system's consent and the data object's CloseCookie, whose
        // result decides; data must already be set here.
        boolean b = super.canClose();
        if (b) {
            CloseCookie cookie = data.getCookie(CloseCookie.class);
            b = cookie.close();
        }
        return b;
    }

    @Override
    protected void componentClosed() {
        super.componentClosed();
        // Releases the canvas's resources once the window is closed.
        dispose();
    }

    /**
     * Dispose and release resources
     */
    protected void dispose() {
        canvas.dispose();
    }

    @Override
    public UndoRedo getUndoRedo() {
        // Before setSVGDataObject has created undoRedo, the inherited default is returned.
        if (undoRedo == null) {
            return super.getUndoRedo();
        }
        return undoRedo;
    }

    /**
     * Set the SVGDataObject
     *
     * @param data
     */
    public void setSVGDataObject(SVGDataObject data) {

        // Only the first call, made while data is still null, builds the rulers, loads the
        // document and creates undo support; later calls just replace the reference and leave the
        // canvas on the first document.
        SVGDataObject old = this.data;
        this.data = data;

        if (old != null) {
            return;
        }

        // construct the rulers here even if they are not visible yet
        // horizontal
        horizontalRuler = new Ruler(canvas, 0, unitType);
        // vertical
        verticalRuler = new Ruler(canvas, 1, unitType);

        SVGDocument doc = data.getSVGDocument();
        // A data object without a loaded document leaves the canvas empty.
        if (doc != null) {
            canvas.setSVGDocument(doc);
        }

        // this must be after the setSVGDocument
        undoRedo = new CanvasUndoRedo(canvas);
    }

    /**
     * Get the SVGDataObject that this top component is representing
     *
     * @return data SVGDataObject
     */
    public SVGDataObject getSVGDataObject() {
        return data;
    }

    /**
     * Get the VectorCanvas component
     *
     * @return canvas the VectorCanvas component
     */
    public VectorCanvas getVectorCanvas() {
        return canvas;
    }

    /**
     * Refresh the view and ruler (if visible)
     *
     */
    public void refresh() {
        // Canvas content is refreshed first, then the whole window repaints so visible rulers
        // follow.
        if (canvas != null) {
            canvas.refresh();
        }
        repaint();
    }

    /**
     * Set the text of the status bar message item
     */
    public void setStatusText(String text) {
        // Item 1 is the message slot; item 0 stays reserved for pointer coordinates.
        statusBar.getItem(1).setText(text);
    }

    /**
     * Toggle ruler visibility
     *
     * @param rulerVisible boolean
     */
    public void setRulerVisible(boolean rulerVisible) {
        this.rulerVisible = rulerVisible;
        if (rulerVisible) {
            // The rulers are created in setSVGDataObject, so showing them needs that call first.
            scrollPane.setColumnHeaderView(horizontalRuler);
            scrollPane.setRowHeaderView(verticalRuler);
        } else {
            scrollPane.setColumnHeader(null);
            scrollPane.setRowHeader(null);
        }
        // Relays out the scroll pane so the header space appears or disappears at once.
        scrollPane.revalidate();
    }

    /**
     * Query if the ruler is visible
     *
     * @return rulerVisible
     */
    public boolean isRulerVisible() {
        return rulerVisible;
    }

    /**
     * Get the next unit type
     *
     * @return nextUnitType
     */
    private int getNextUnitType() {

        int nextUnitType;

        // Clicks cycle px, in, cm, mm and back to px: 0 goes to 3, 3 to 2, 2 to 1 and 1 to 0; any
        // other value is treated like 0.
        switch (unitType) {

            case 1:
                nextUnitType = 0;
                break;

            case 2:
                nextUnitType = 1;
                break;

            case 3:
                nextUnitType = 2;
                break;

            default:
                nextUnitType = 3;
        }

        return nextUnitType;
    }

    /**
     * Convert unitType to string
     *
     * @param unitType int 
     * @return str String 
     */
    private String unitTypeToString(int unitType) {

        String str;

        // The codes match getNextUnitType and the rulers' unit type; 0 and any unknown value map
        // to "px".
        switch (unitType) {

            case 1:
                str = "mm";
                break;

            case 2:
                str = "cm";
                break;

            case 3:
                str = "in";
                break;

            default:
                str = "px";
        }

        return str;
    }

    /**
     * Convert mouse point coordinate to canvas coordinate
     */
    private Point convertMousePoint(Point point) {

        // Cloned so the event's own point is untouched; dividing by the zoom converts view pixels
        // to document units, and setLocation with doubles rounds to the nearest integer, so
        // (300,151) at zoom 1.5 becomes (200,101).
        Point canvasPoint = (Point) point.clone();

        double zoom = canvas.getZoomFactor();
        canvasPoint.setLocation(canvasPoint.getX() / zoom, canvasPoint.getY() / zoom);

        return canvasPoint;
    }

    /**
     * Canvas mouse moved listener
     *
     * @param evt
     */
    private void canvasMouseMoved(MouseEvent evt) {

        Point p = convertMousePoint(evt.getPoint());

        // Shown as "x,y" in document units, matching what the rulers measure.
        statusBar.getItem(0).setText(p.x + "," + p.y);
    }

    /**
     * Canvas mouse dragged listener
     *
     * @param evt
     */
    private void canvasMouseDragged(MouseEvent evt) {

        Point p = convertMousePoint(evt.getPoint());

        statusBar.getItem(0).setText(p.x + "," + p.y);
    }

    /**
     * Canvas mouse exited listener
     *
     * @param evt
     */
    private void canvasMouseExited(MouseEvent evt) {

        // reset mouse coordinate 
        statusBar.getItem(0).setText(" ");
    }

    /** 
     * JComboBox zoom item listener
     * 
     * @param evt
     */
    private void zoomComboItemStateChanged(ItemEvent evt) {

        // Skips writes made by the resize listener, and the DESELECTED half of each change, so the
        // zoom is applied once per selection.
        if (zoomComboInAction) {
            return;
        }

        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        // Presets, wheel-generated values and typed text all arrive here as strings.
        String value = ((String) zoomCombo.getSelectedItem()).trim();

        boolean valid = true;
        double zoom = 1;

        // "150%" parsed by the default locale's percent format gives 1.5; a bare "150" is divided
        // by 100 to the same 1.5.
        if (value.endsWith("%")) {
            try {
                NumberFormat nf = NumberFormat.getPercentInstance();
                Number number = nf.parse(value);
                zoom = number.doubleValue();
            } catch (Exception ex) {
                valid = false;
            }

        } else {
            try {
                zoom = Double.parseDouble(value) / 100;
            } catch (Exception ex) {
                valid = false;
            }
        }

        // Zero and negative zooms are rejected like unparsable text, with the invalid-value
        // dialog.
        if (valid && (zoom <= 0)) {
            valid = false;
        }

        if (valid) {
            try {
                // A large zoom can ask for more memory than is available; the error is reported in
                // a dialog instead of propagating out of the listener.
                canvas.setZoomFactor(zoom);
            } catch (OutOfMemoryError ex) {
                // inform user via dialog
                String msg = Application.getMessage("MSG_OutOfMemoryError.Text");
                NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
            }
        } else {
            // raise message dialog
            String msg = NbBundle.getMessage(CanvasTopComponent.class, "MSG_InvalidZoomValue.Text");
            NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }
    }

    /** 
     * VectorCanvas's JViewport, paints the unregistered image
     * over its children.
     *  
     */
    private class CanvasViewport extends JViewport {

        @Override
        public void paintChildren(Graphics g) {
            // Drawn after the children so the image lies over the canvas rather than under it.
            super.paintChildren(g);
            RegistrationManager.getInstance().paintUnregisteredImage(this, g);
        }
    }

    /** 
     * Action inner classes
     *  
     */
    public class CanvasCutAction extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {

            // Cut runs inside an undo edit named "Cut"; MOVE asks the transfer handler to treat
            // the export as a move, so any removal it makes falls inside that edit.
            TransferHandler th = canvas.getTransferHandler();
            DOMUndoManager undoManager = canvas.getUndoManager();
            undoManager.start("Cut");

            try {
                // On failure the edit is cancelled and the exception message is shown; the finally
                // block still calls end on every path.
                th.exportToClipboard(canvas, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.MOVE);
            } catch (Exception ex) {
                undoManager.cancel();

                // inform user via dialog
                NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return;
            } finally {
                undoManager.end();
            }
        }
    }

    public class CanvasCopyAction extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {
            // Copy changes no document, so no undo edit is opened; a failure only shows its
            // message.
            TransferHandler th = canvas.getTransferHandler();
            try {
                th.exportToClipboard(canvas, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
            } catch (Exception ex) {
                // inform user via dialog
                NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
            }
        }
    }

    public class CanvasPasteAction extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {

            TransferHandler th = canvas.getTransferHandler();
            DOMUndoManager undoManager = canvas.getUndoManager();
            // The clipboard contents are imported inside an undo edit named "Paste"; a
            // NullPointerException cancels the edit and shows its message.
            undoManager.start("Paste");
            try {
                th.importData(canvas, Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null));
            } catch (NullPointerException ex) {
                undoManager.cancel();

                // inform user via dialog
                NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return;
            } finally {
                undoManager.end();
            }
        }
    }

    public class CanvasDeleteAction extends AbstractAction {

        public void actionPerformed(ActionEvent evt) {

            canvas.getTransferHandler();
            DOMUndoManager undoManager = canvas.getUndoManager();
            // Deleting the selection is recorded as one undo edit named "Delete Selection",
            // cancelled if a NullPointerException occurs.
            undoManager.start("Delete Selection");

            try {
                canvas.deleteSelection();
            } catch (NullPointerException ex) {
                undoManager.cancel();
                // inform user via dialog
                NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
                return;
            } finally {
                undoManager.end();
            }
        }
    }
}
