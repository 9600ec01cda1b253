/*
 * A Swing panel that shows the id, CSS display and CSS visibility of the current selection, above
 * one element-specific geometry panel picked by the selected element's node name. setSelectionList
 * moves a DOMAttrModified listener onto the single selected SVG element and swaps the matching
 * sub-panel into elementPane. refresh then reads the computed style of each stylable selected
 * element and shows the shared value, or a blank combo when values differ. Edits from the id field
 * and both combos are wrapped in an undo unit. The editing flag stops attribute events caused by
 * those edits from re-entering refresh, and the refreshing flag stops programmatic combo updates
 * from being written back to the DOM.
 */
package renmevan.sketsa.windows.properties;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComboBox;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.windows.properties.geometry.CircleGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.DefaultElementGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.ElementGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.EllipseGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.ImageGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.LineGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.PathGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.PolygonGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.PolylineGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.RectangleGeometryProperties;
import renmevan.sketsa.windows.properties.geometry.UseGeometryProperties;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * GeometryProperties is a panel that shows the common geometry properties
 * and holds one element specific panel, chosen by the element name.
 * For mainstream element type see ElementGeometryProperties
 */
public class GeometryProperties extends AbstractGraphicsProperties {
    
    /**
     * Supplies the label texts and the "objects selected" message; getBundle throws
     * MissingResourceException when the bundle cannot be found, so a missing resource fails class
     * initialisation.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle
        ("renmevan.sketsa.windows.properties.GeometryProperties");
    
    /**
     * Map key for the fallback panel. It is looked up directly, and it is also used whenever an
     * element's node name has no entry of its own.
     */
    private final static String UNKNOWN_ELEMENT = "unknown_element_geometry";
    
    /** The current selected element */
    protected SVGElement element;
    
    /** DOMListener listen for "DOMAttrModified" event */
    protected EventListener domListener;
    
    /** The available geometry properties, keyed by element name */
    protected Map<String, ElementGeometryProperties> elementPropertyMap;
    
    /** Refreshing flag indicate that we are in refreshing calls */
    protected boolean refreshing;
    
    /** Editing flag, suppresses refresh while editing */
    protected boolean editing;
    
    /** Creates new form GeometryProperties */
    public GeometryProperties() {
        // initComponents creates idField and the combos, so it must run before
        // initCustomComponents, which fills them and attaches listeners.
        initComponents();
        initCustomComponents();

        // One listener instance is kept in a field because removeEventListener in setSelectionList
        // only detaches a listener that is the same object that was added.
        domListener = new EventListener() {
            public void handleEvent(Event e) {
                domNodeHandleEvent(e);
            }
        };
        
        // Both flags start false so the first refresh and the first combo change are not
        // suppressed.
        refreshing = false;
        editing = false;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds mainPane as one column: the name label in row 0, the id/display/visibility grid
        // in row 1, and the element-specific pane in row 2, all inside a scroll pane.
        java.awt.GridBagConstraints gridBagConstraints;

        jScrollPane1 = new javax.swing.JScrollPane();
        mainPane = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        commonPane = new javax.swing.JPanel();
        javax.swing.JLabel jLabel8 = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        visibilityCombo = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        displayCombo = new javax.swing.JComboBox();
        elementPane = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        // An 8-pixel empty margin on every side of the form.
        mainPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        mainPane.setLayout(new java.awt.GridBagLayout());

        nameLabel.setText("Object");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        mainPane.add(nameLabel, gridBagConstraints);

        commonPane.setLayout(new java.awt.GridBagLayout());

        jLabel8.setText(bundle.getString("CTL_ID.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        commonPane.add(jLabel8, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        commonPane.add(idField, gridBagConstraints);

        // Visibility is added here but placed at gridy 2, below display at gridy 1, so the
        // on-screen order is id, display, visibility.
        jLabel1.setText(bundle.getString("CTL_Visibility.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        commonPane.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        commonPane.add(visibilityCombo, gridBagConstraints);

        jLabel2.setText(bundle.getString("CTL_Display.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        commonPane.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        commonPane.add(displayCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        mainPane.add(commonPane, gridBagConstraints);

        elementPane.setLayout(new java.awt.BorderLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // weighty 1.0 gives elementPane all leftover height, so the sub-panel grows while the
        // label and common rows keep their preferred size.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        mainPane.add(elementPane, gridBagConstraints);

        jScrollPane1.setViewportView(mainPane);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }
    
    /**
     * Creates one sub-panel per supported element name. The same instance is reused for every
     * later selection of that element type, and a default panel serves any other name.
     */
    private void initCustomComponents() {
        
        /** Create the available ElementGeometryProperties */
        elementPropertyMap = new HashMap<String, ElementGeometryProperties>();
        
        // Keys are compared with getNodeName() exactly, so a prefixed name such as "svg:rect"
        // would fall through to the default panel.
        elementPropertyMap.put("rect", new RectangleGeometryProperties());
        elementPropertyMap.put("circle", new CircleGeometryProperties());
        elementPropertyMap.put("ellipse", new EllipseGeometryProperties());
        elementPropertyMap.put("line", new LineGeometryProperties());
        elementPropertyMap.put("polyline", new PolylineGeometryProperties());
        elementPropertyMap.put("polygon", new PolygonGeometryProperties());
        elementPropertyMap.put("path", new PathGeometryProperties());
        elementPropertyMap.put("image", new ImageGeometryProperties());
        elementPropertyMap.put("use", new UseGeometryProperties());
        
        // add default
        elementPropertyMap.put(UNKNOWN_ELEMENT, new DefaultElementGeometryProperties());
        
        // combo data
        visibilityCombo.addItem("visible");
        // refresh selects items with setSelectedItem using computed-style strings, so an entry is
        // only shown when a computed value equals one of these strings exactly.
        visibilityCombo.addItem("hidden");
        visibilityCombo.addItem("collapse");
        visibilityCombo.addItem("inherit");
        
        // As with visibility, the choice "inherit" is not written literally; the handler passes
        // null for it instead.
        displayCombo.addItem("inline");
        displayCombo.addItem("block");
        displayCombo.addItem("run-in");
        displayCombo.addItem("compact");
        displayCombo.addItem("marker");
        displayCombo.addItem("table");
        displayCombo.addItem("inline-table");
        displayCombo.addItem("table-row-group");
        displayCombo.addItem("table-header-group");
        displayCombo.addItem("table-footer-group");
        displayCombo.addItem("table-row");
        displayCombo.addItem("table-column-group");
        displayCombo.addItem("table-column");
        displayCombo.addItem("table-cell");
        displayCombo.addItem("table-caption");
        displayCombo.addItem("none");
        displayCombo.addItem("inherit");
        
        // set action listener
        idField.addActionListener(new ActionListener() {
            // Fires when Enter is pressed in the id field; the new id is applied to the single
            // selected element.
            public void actionPerformed(ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });
        
        // set item listener
        visibilityCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                visibilityComboItemStateChanged(evt);
            }
        });
        
        // Item events fire both for user picks and for programmatic selection in refresh; the
        // handler tells them apart with the refreshing flag.
        displayCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                displayComboItemStateChanged(evt);
            }
        });
    }
    
    /**
     * Passes the canvas to every sub-panel in the map, including the default one, and clears their
     * element so none keeps pointing into a previous document.
     */
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        super.setVectorCanvas(canvas);
        
        // update the panels
        Iterator it = elementPropertyMap.values().iterator();
        
        while (it.hasNext()) {
            ElementGeometryProperties elementProperty =
                    (ElementGeometryProperties)it.next();
            elementProperty.setVectorCanvas(canvas);
            elementProperty.setSVGElement(null);
        }
    }
    
    /**
     * Moves the DOM listener to the new single selection, updates the header and field states, and
     * installs the matching sub-panel before the superclass receives the list.
     */
    @Override
    public void setSelectionList(List selectionList) {
        Element old = element;
        
        // Detaches from the previously selected element first, so attribute changes on it no
        // longer refresh this panel after it is deselected.
        if (old != null) {
            ((EventTarget) old).removeEventListener("DOMAttrModified", domListener, false);
        }
        
        // Only a selection of exactly one SVG element gets an element. An empty list, several
        // nodes, or a non-SVG node all leave element null.
        if (selectionList.size() == 1) {
            Node node = (Node) selectionList.get(0);
           
            if (node instanceof org.w3c.dom.svg.SVGElement) {
                element = (SVGElement) node;
                
                if (element != null) {
                    ((EventTarget) element).addEventListener("DOMAttrModified", domListener, false);
                }
            } else {
                element = null;
            }
        } else {
            element = null;
        }
        
        // update the panel properties
        ElementGeometryProperties elementProperty = null;
        
        if (element != null) {
            // enable ID field
            idField.setEnabled(true);
            
            // For a selected circle the header reads "<circle>".
            nameLabel.setText("<" + element.getNodeName() + ">");
            
            // search the right properties
            elementProperty = elementPropertyMap.get(element.getNodeName());
            // A name with no entry, for example "g", leaves elementProperty null here; it is
            // replaced by the default panel further down.
            if (elementProperty != null) {
                elementProperty.setSVGElement(element);
            }
            
            // Needs a canvas with a loaded SVG document; this runs whenever one SVG element is
            // selected.
            Element root = canvas.getSVGDocument().getRootElement();
            // display cannot be changed on the root element
            if (element.equals(root)) {
                displayCombo.setEnabled(false);
            } else {
                displayCombo.setEnabled(true);
            }
        } else { // no single SVG element selected
            // Clearing the text matters because refresh only writes the id when element is
            // non-null, so an old id would otherwise remain visible.
            idField.setEnabled(false);
            idField.setText("");
            
            int size = selectionList.size();
            // With three selected nodes the header becomes "3 " followed by the bundle message.
            nameLabel.setText(size + " " + bundle.getString("MSG_ObjectsSelected.Text"));
            
            displayCombo.setEnabled(true);
        }
        
        // Covers both an unmapped element name and the no-single-element case.
        if (elementProperty == null) {
            elementProperty = elementPropertyMap.get(UNKNOWN_ELEMENT);
        }
        
        // there is only one component in this container!
        elementPane.removeAll();
        // elementPane always holds exactly one child after this; refresh reads it back with
        // getComponent(0).
        elementPane.add(BorderLayout.CENTER, elementProperty);
        // Without these the previous panel stays painted, e.g. ellipse fields for a <g>.
        elementPane.revalidate();
        elementPane.repaint();
        
        // Called last so that element and the installed sub-panel are already current when the
        // superclass handles the new list.
        super.setSelectionList(selectionList);
    }
    
    /**
     * Reloads the id, the shared display and visibility values, and the installed sub-panel from
     * the DOM.
     */
    @Override
    public void refresh() {
        
        // do not refresh when we are in editing mode!
        if (editing) {
            return;
        }
        
        // Without a canvas or a selection list there is nothing to read, so the panel is left
        // unchanged.
        if (canvas == null) {
            return;
        }
        
        if (selectionList == null) {
            return;
        }
        
        // While true, the combo listeners ignore the item events that setSelectedItem and
        // setSelectedIndex fire below.
        refreshing = true;
        
        if (element != null) {
            // refresh common properties
            idField.setText(element.getId());
        }
        
        // refresh common geometry
        String display = null;
        String visibility = null;
        boolean multiDisplay = false;
        boolean multiVisibility = false;
        
        // The first readable value becomes the reference. Any later mismatch, or a DOMException,
        // marks the property as mixed and stops reading it. For example, two rects with display
        // "inline" and "none" set multiDisplay, and the combo is left blank.
        for (int i = 0; i < selectionList.size(); i++) {
            Node node = (Node) selectionList.get(i);
            
            if (node instanceof org.w3c.dom.svg.SVGElement) {
                SVGElement elt = (SVGElement) node;
                
                if (elt instanceof org.w3c.dom.svg.SVGStylable) {
                    // The computed style comes from the document element viewed as ViewCSS, with a
                    // null pseudo-element.
                    ViewCSS viewCSS = (ViewCSS) elt.getOwnerDocument().getDocumentElement();
                    CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(elt, null);
                    
                    if (!multiDisplay) {
                        try {
                            String str = computedStyle.getPropertyValue("display");
                            
                            if (display == null) {
                                display = str;
                            }
                            
                            if (!display.equals(str)) {
                                multiDisplay = true;
                            }
                        } catch (DOMException dex) {
                            multiDisplay = true;
                        }
                    }
                    
                    if (!multiVisibility) {
                        try {
                            String str = computedStyle.getPropertyValue("visibility");
                            
                            if (visibility == null) {
                                visibility = str;
                            }
                            
                            if (!visibility.equals(str)) {
                                multiVisibility = true;
                            }
                        } catch (DOMException dex) {
                            multiVisibility = true;
                        }
                    }
                }
            }
        }
        
        // display stays null when no selected node is a stylable SVG element, for example with an
        // empty selection; the combo is then blank as well.
        if (multiDisplay || display == null) {
            displayCombo.setSelectedIndex(-1);
        } else {
            displayCombo.setSelectedItem(display);
        }
        
        if (multiVisibility || visibility == null) {
            visibilityCombo.setSelectedIndex(-1);
        } else {
            visibilityCombo.setSelectedItem(visibility);
        }
        
        // the element pane holds exactly one component
        ElementGeometryProperties elementProperty =
                (ElementGeometryProperties) elementPane.getComponent(0);

        // Lets the installed sub-panel (element-specific or default) reload its own fields.
        elementProperty.refreshProperties();
        
        refreshing = false;
        
    }

    /**
     * DOMAttrModified bubbles, so with a non-capturing listener on the selected element, attribute
     * changes on its descendants also refresh the panel.
     */
    private void domNodeHandleEvent(Event evt) {
        if (evt.getType().equalsIgnoreCase("DOMAttrModified")) {
            refresh();
        }
    }
    
    /**
     * The trimmed text becomes the new id, and an empty or all-space entry removes the id
     * attribute. The field is disabled whenever element is null, so element is set when this runs.
     */
    private void idFieldActionPerformed(ActionEvent evt) {
        String id = idField.getText().trim();
        
        // editing is set before the DOM change so the DOMAttrModified event that setId raises does
        // not refresh the field while the edit is in progress.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Element Id");
        
        try {
            if (id.length() > 0) {
                element.setId(id);
            } else {
                element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            refresh();
            return;
        } finally {
            // In finally, the undo unit is closed and editing is cleared on both the normal path
            // and the failure path.
            undoManager.end();
            editing = false;
        }
    }
    
    /**
     * Writes the chosen visibility to every stylable node in the selection as one undoable step,
     * then asks the canvas to repaint.
     */
    private void visibilityComboItemStateChanged(ItemEvent evt) {
        
        // A user pick fires DESELECTED for the old item and SELECTED for the new one; acting only
        // on SELECTED applies the change once.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        
        // Ignores selections made by refresh, which would otherwise write computed values back
        // into the document.
        if (refreshing) {
            return;
        }
        
        if (canvas == null) {
            return;
        }
        
        if (selectionList.isEmpty()) {
            return;
        }
        
        JComboBox combo = (JComboBox) evt.getSource();
        String value = (String) combo.getSelectedItem();
        String attr = "visibility";
        
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Visibility Property");
        
        try {
            for (int i = 0; i < selectionList.size(); i++) {
                org.w3c.dom.Node node = (org.w3c.dom.Node) selectionList.get(i);
                
                if (node instanceof org.w3c.dom.svg.SVGStylable) {
                    // "inherit" is passed as a null value rather than as the literal string.
                    if (value.equals("inherit")) {
                        DOMUtilities.updateProperty((SVGStylable) node, null,
                                attr, null);
                    } else {
                        DOMUtilities.updateProperty((SVGStylable) node, null,
                                attr, value);
                    }
                }
            }
        } catch (Exception ex) {
            // reset value, refresh panel
            editing = false;
            refresh();
        } finally {
            undoManager.end();
            editing = false;
        }
        
        // The repaint is queued after the undo unit has closed and runs even when the update
        // failed.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                canvas.refresh();
            }
        });
    }
    
    /**
     * Same flow as the visibility handler, but for the display property: one undo unit over all
     * stylable nodes, with "inherit" passed as null.
     */
    private void displayComboItemStateChanged(ItemEvent evt) {
        
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        
        if (refreshing) {
            return;
        }
        
        if (canvas == null) {
            return;
        }
        
        if (selectionList.isEmpty()) {
            return;
        }
        
        JComboBox combo = (JComboBox) evt.getSource();
        String value = (String) combo.getSelectedItem();
        String attr = "display";
        
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Display Property");
        
        try {
            for (int i = 0; i < selectionList.size(); i++) {
                org.w3c.dom.Node node = (org.w3c.dom.Node) selectionList.get(i);
                
                if (node instanceof org.w3c.dom.svg.SVGStylable) {
                    if (value.equals("inherit")) {
                        DOMUtilities.updateProperty((SVGStylable) node, null,
                                attr, null);
                    } else {
                        DOMUtilities.updateProperty((SVGStylable) node, null,
                                attr, value);
                    }
                }
            }
            
        } catch (Exception ex) {
            // reset value, refresh panel
            editing = false;
            refresh();
        } finally {
            undoManager.end();
            editing = false;
        }
        
        // Queued on the event thread so the canvas repaints after this handler and its undo unit
        // have finished.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                canvas.refresh();
            }
        });
        
    }
    
    /**
     * Components built by initComponents; elementPane's only child is swapped by setSelectionList
     * and read back by refresh.
     */
    private javax.swing.JPanel commonPane;
    private javax.swing.JComboBox displayCombo;
    private javax.swing.JPanel elementPane;
    private javax.swing.JTextField idField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel mainPane;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JComboBox visibilityCombo;
    
    
}
