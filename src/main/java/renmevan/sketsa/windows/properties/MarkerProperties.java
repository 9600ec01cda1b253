/*
 * A Swing properties panel that shows and edits the marker-start, marker-mid and marker-end style
 * properties of the selected SVG elements. Each property gets a titled group with a "none" radio
 * button and a combo box listing the ids of the marker elements in the canvas document. refresh()
 * reads each selected element's computed style and reduces every property to a marker id, "none"
 * or a mixed state, then pushes that into the controls. The radio and combo listeners write the
 * user's choice back to every eligible element inside one undo step. The editing and refreshing
 * flags keep these two directions from triggering each other.
 */
package renmevan.sketsa.windows.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * Sketsa Properties module for Marker (marker-start, marker-mid and marker-end) Properties
 *
 */

public class MarkerProperties extends AbstractGraphicsProperties {

    /**
     * Loaded once for the class in the static block below. Every label, border title and error
     * dialog title in this panel is looked up here.
     */
    private static ResourceBundle bundle;
    static {
        bundle = ResourceBundle.getBundle("renmevan.sketsa.windows.properties.MarkerProperties");
    }

    private boolean editing = false; // true while we are in the middle of making a change
    private boolean refreshing = false; // true while going to the selected element and refreshing its values
    
    /**
     * Holds the computed style of whichever selected element refresh() examined last. It is
     * overwritten for each element and only read within the same loop pass.
     */
    private CSSStyleDeclaration computedStyle;

    private JScrollPane jScrollPane1;
    private ButtonGroup markerEndButtonGroup;
    /**
     * Each Blank radio joins its property's ButtonGroup but is never added to a panel. Selecting
     * it is how the code clears the visible None radio, since a ButtonGroup cannot otherwise go
     * back to having nothing selected.
     */
    private JRadioButton markerEndBlankRadio;
    private JRadioButton markerEndNoneRadio;
    private JComboBox markerEndURICombo;
    private JPanel mainPane;
    private JRadioButton markerMidBlankRadio;
    private ButtonGroup markerMidButtonGroup;
    private JRadioButton markerMidNoneRadio;
    private JComboBox markerMidURICombo;
    private JRadioButton markerStartBlankRadio;
    private ButtonGroup markerStartButtonGroup;
    private JRadioButton markerStartNoneRadio;
    private JComboBox markerStartURICombo;

    /** Creates new form MarkerProperties */
    public MarkerProperties() {

        // initComponents must run first, because initCustomComponents attaches listeners to the
        // radios and combos it creates, and those fields would still be null otherwise.
        initComponents();

        initCustomComponents();
    }

    /**
     * Builds the layout: a scroll pane wraps mainPane, whose GridBagLayout stacks the start, mid
     * and end groups in rows 0 to 2 with a filler panel in row 3. Inside each group the labels sit
     * in column 0 and the controls in column 1, with the None radio on row 0 and the URI combo on
     * row 1.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        markerStartButtonGroup = new javax.swing.ButtonGroup();
        markerStartBlankRadio = new javax.swing.JRadioButton();
        markerMidButtonGroup = new javax.swing.ButtonGroup();
        markerMidBlankRadio = new javax.swing.JRadioButton();
        markerEndButtonGroup = new javax.swing.ButtonGroup();
        markerEndBlankRadio = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        mainPane = new javax.swing.JPanel();
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
        markerStartNoneRadio = new javax.swing.JRadioButton();
        markerStartURICombo = new javax.swing.JComboBox();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        javax.swing.JPanel jPanel3 = new javax.swing.JPanel();
        markerMidNoneRadio = new javax.swing.JRadioButton();
        markerMidURICombo = new javax.swing.JComboBox();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
        javax.swing.JPanel jPanel4 = new javax.swing.JPanel();
        markerEndNoneRadio = new javax.swing.JRadioButton();
        markerEndURICombo = new javax.swing.JComboBox();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel6 = new javax.swing.JLabel();
        javax.swing.JPanel jPanel2 = new javax.swing.JPanel();

        // The Blank radios join their groups here but never get a container, so they stay
        // invisible to the user.
        markerStartButtonGroup.add(markerStartBlankRadio);

        markerMidButtonGroup.add(markerMidBlankRadio);

        markerEndButtonGroup.add(markerEndBlankRadio);

        setLayout(new java.awt.BorderLayout());

        mainPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        mainPane.setLayout(new java.awt.GridBagLayout());

        // The compound border puts the property title outside and pads the contents by 6 px at the
        // top and 12 px on the other three sides.
        jPanel1.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CTL_Marker-Start.text")), javax.swing.BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        markerStartButtonGroup.add(markerStartNoneRadio);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(markerStartNoneRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // A weightx of 1.0 with horizontal fill lets the combo take all the spare width of its
        // group, while the label column keeps its preferred width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel1.add(markerStartURICombo, gridBagConstraints);

        jLabel1.setText(bundle.getString("CTL_None.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel2.setText(bundle.getString("CTL_URI.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel1.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Unlike the mid and end groups, this first group gets no 6 px top inset, which keeps the
        // spacing between the three groups even.
        mainPane.add(jPanel1, gridBagConstraints);

        jPanel3.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CTL_Marker-Mid.text")), javax.swing.BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        jPanel3.setLayout(new java.awt.GridBagLayout());

        markerMidButtonGroup.add(markerMidNoneRadio);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel3.add(markerMidNoneRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel3.add(markerMidURICombo, gridBagConstraints);

        jLabel3.setText(bundle.getString("CTL_None.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        jPanel3.add(jLabel3, gridBagConstraints);

        jLabel4.setText(bundle.getString("CTL_URI.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel3.add(jLabel4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        mainPane.add(jPanel3, gridBagConstraints);

        jPanel4.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CTL_Marker-End.text")), javax.swing.BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        jPanel4.setLayout(new java.awt.GridBagLayout());

        markerEndButtonGroup.add(markerEndNoneRadio);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel4.add(markerEndNoneRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel4.add(markerEndURICombo, gridBagConstraints);

        jLabel5.setText(bundle.getString("CTL_None.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        jPanel4.add(jLabel5, gridBagConstraints);

        jLabel6.setText(bundle.getString("CTL_URI.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel4.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        mainPane.add(jPanel4, gridBagConstraints);

        // The empty jPanel2 in row 3 takes all the vertical weight. Extra height goes to it, so
        // the three groups stay packed at the top instead of spreading out.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPane.add(jPanel2, gridBagConstraints);

        // mainPane is the viewport view, so scroll bars appear when the panel is smaller than the
        // groups' preferred size.
        jScrollPane1.setViewportView(mainPane);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);
    }

    private void initCustomComponents() {

        // One listener instance is shared by all three None radios and another by all three
        // combos. The handlers tell the properties apart by comparing the event source.
        ActionListener markerNoneActionPerformed = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                markerNoneRadioActionPerformed(evt);
            }
        };

        ItemListener markerURIComboItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                markerURIComboItemStateChanged(e);
            }
        };

        markerStartNoneRadio.addActionListener(markerNoneActionPerformed);
        markerMidNoneRadio.addActionListener(markerNoneActionPerformed);
        markerEndNoneRadio.addActionListener(markerNoneActionPerformed);
        
        markerStartURICombo.addItemListener(markerURIComboItemListener);
        markerMidURICombo.addItemListener(markerURIComboItemListener);
        markerEndURICombo.addItemListener(markerURIComboItemListener);

        // With a prototype set, each combo sizes itself from the width of "none" instead of
        // measuring its items. Long marker ids therefore do not widen the panel, and the width
        // stays put when refreshURIData reloads the lists.
        String prototypeDisplayValue = "none";
        markerStartURICombo.setPrototypeDisplayValue(prototypeDisplayValue);
        markerMidURICombo.setPrototypeDisplayValue(prototypeDisplayValue);
        markerEndURICombo.setPrototypeDisplayValue(prototypeDisplayValue);

    }

    // Refresh the display when the selection or property changes
    // called indirectly by the dialog/window refresh method to retrieve properties from the selected element
    @Override
    public void refresh() {
        // Don't change anything if the change was initiated by us
        if (editing) return;
        // Without a canvas there is no document to read marker ids from.
        if (canvas == null) return;

        // Set before refreshURIData and the selection calls below, because emptying, refilling and
        // reselecting the combo models fires item events. markerURIComboItemStateChanged sees this
        // flag and returns, so updating the display never writes back to the document.
        refreshing = true; // we are currently inside refresh()

        refreshURIData();

        // Each property keeps a first-seen value and a mixed flag. A null value after the loop
        // means no selected element supplied one. Once a flag is true, that property is no longer
        // read for the remaining elements.
        String markerStartURI = null;
        String markerMidURI = null;
        String markerEndURI = null;
        
        boolean multiMarkerStartURI = false;
        boolean multiMarkerMidURI = false;
        boolean multiMarkerEndURI = false;

        // Loop through all objects, see if properties are the same
        for (int i=0; i<selectionList.size(); i++) {
            // Selection entries that are not SVG elements are skipped, and so are elements that
            // are not SVGStylable.
            if (selectionList.get(i) instanceof SVGElement) {
                SVGElement element = (SVGElement) selectionList.get(i);
                
                if (element instanceof SVGStylable) {
                    // The computed style comes from the document element cast to ViewCSS. Values
                    // therefore reflect inherited and stylesheet rules, not only the element's own
                    // style attribute.
                    ViewCSS viewCSS = (ViewCSS)((SVGElement)element).getOwnerDocument().getDocumentElement();
                    computedStyle = viewCSS.getComputedStyle(element, null);
                    
                    if (!multiMarkerStartURI) {
                        try {
                            // Any value other than "none" is cut down to the text between the last
                            // '#' and the final character. For example, "url(#arrow)" gives
                            // lastIndexOf("#") = 4 and substring(5, 10) = "arrow", the same bare
                            // id form the combo lists.
                            String str = computedStyle.getPropertyValue("marker-start");
                            
                            if (!str.equals("none")) {
                                int indexOf = str.lastIndexOf("#");
                                str = str.substring(indexOf+1, str.length()-1);
                            }
                            
                            if (markerStartURI == null) {
                                markerStartURI = str;
                            }
                            
                            // If any later element differs from the first value, the property is
                            // marked mixed.
                            if (!markerStartURI.equals(str)) {
                                multiMarkerStartURI = true;
                            }
                            
                        } catch (DOMException dex) {
                           // A DOMException while reading the property counts the same as
                           // differing values, so the controls show the mixed state.
                           multiMarkerStartURI = true;
                        }
                    }
                    
                    // Same extraction and comparison as for marker-start, applied to marker-mid.
                    if (!multiMarkerMidURI) {
                        try {
                            String str = computedStyle.getPropertyValue("marker-mid");
                            
                            if (!str.equals("none")) {
                                int indexOf = str.lastIndexOf("#");
                                str = str.substring(indexOf+1, str.length()-1);
                            }
                            
                            if (markerMidURI == null) {
                                markerMidURI = str;
                            }
                            
                            if (!markerMidURI.equals(str)) {
                                multiMarkerMidURI = true;
                            }
                        } catch (DOMException dex) {
                           multiMarkerMidURI = true;
                        }
                    }
                    
                    // Same extraction and comparison again, applied to marker-end.
                    if (!multiMarkerEndURI) {
                        try {
                            String str = computedStyle.getPropertyValue("marker-end");
                            
                            if (!str.equals("none")) {
                                int indexOf = str.lastIndexOf("#");
                                str = str.substring(indexOf+1, str.length()-1);
                            }
                            
                            if (markerEndURI == null) {
                                markerEndURI = str;
                            }
                            
                            if (!markerEndURI.equals(str)) {
                                multiMarkerEndURI = true;
                            }
                        } catch (DOMException dex) {
                           multiMarkerEndURI = true;
                        }
                    }
                }
            }
        }

        // Each property ends in one of three displays. Mixed or unknown selects the hidden Blank
        // radio and clears the combo. "none" selects the None radio and clears the combo. A marker
        // id selects Blank, which clears None, and selects that id in the combo.
        if (multiMarkerStartURI || markerStartURI == null) {
            markerStartBlankRadio.setSelected(true);
            markerStartURICombo.setSelectedIndex(-1);
        } else if (markerStartURI.equals("none")) {
            markerStartNoneRadio.setSelected(true);
            markerStartURICombo.setSelectedIndex(-1);
        } else {
            markerStartBlankRadio.setSelected(true);
            markerStartURICombo.setSelectedItem(markerStartURI);
        }

        if (multiMarkerMidURI || markerMidURI == null) {
            markerMidBlankRadio.setSelected(true);
            markerMidURICombo.setSelectedIndex(-1);
        } else if (markerMidURI.equals("none")) {
            markerMidNoneRadio.setSelected(true);
            markerMidURICombo.setSelectedIndex(-1);
        } else {
            markerMidBlankRadio.setSelected(true);
            markerMidURICombo.setSelectedItem(markerMidURI);
        }

        if (multiMarkerEndURI || markerEndURI == null) {
            markerEndBlankRadio.setSelected(true);
            markerEndURICombo.setSelectedIndex(-1);
        } else if (markerEndURI.equals("none")) {
            markerEndNoneRadio.setSelected(true);
            markerEndURICombo.setSelectedIndex(-1);
        } else {
            markerEndBlankRadio.setSelected(true);
            markerEndURICombo.setSelectedItem(markerEndURI);
        }

        refreshing = false; // no longer inside refresh()
    }
    
    /**
     * Rebuilds all three combo models from the marker elements in the SVG namespace, in document
     * order, so the lists follow markers added or removed since the last refresh. The casts rely
     * on the combos still using the DefaultComboBoxModel they were created with.
     */
    private void refreshURIData() {
    	javax.swing.DefaultComboBoxModel modelMarkerStart = (javax.swing.DefaultComboBoxModel)markerStartURICombo.getModel();
        modelMarkerStart.removeAllElements();
        
        javax.swing.DefaultComboBoxModel modelMarkerMid = (javax.swing.DefaultComboBoxModel)markerMidURICombo.getModel();
        modelMarkerMid.removeAllElements();
        
        javax.swing.DefaultComboBoxModel modelMarkerEnd = (javax.swing.DefaultComboBoxModel)markerEndURICombo.getModel();
        modelMarkerEnd.removeAllElements();
        
        // Only called from refresh(), after its canvas null check.
        org.w3c.dom.Document doc = canvas.getSVGDocument();
        org.w3c.dom.NodeList nodeList = doc.getElementsByTagNameNS("http://www.w3.org/2000/svg", "marker");

        // The same id is added to all three models, so the three lists are always identical.
        for (int i=0; i<nodeList.getLength(); i++) {
            org.w3c.dom.svg.SVGElement elt = (org.w3c.dom.svg.SVGElement)nodeList.item(i);
            modelMarkerStart.addElement(elt.getId());
            modelMarkerMid.addElement(elt.getId());
            modelMarkerEnd.addElement(elt.getId());
        }
    }
    
    /**
     * Only path, polygon, polyline and line elements are written to by the two handlers. refresh()
     * still reads markers from any SVGStylable element in the selection.
     */
    private boolean allowMarker(Node node) {
        boolean allow = false;
    	    if (node instanceof SVGPathElement || 
                    node instanceof SVGPolygonElement || 
                    node instanceof SVGPolylineElement || 
                    node instanceof SVGLineElement) {
    	        allow = true;
            }
        return allow;
    }

    private void markerNoneRadioActionPerformed(ActionEvent evt) {
        if (refreshing) return;
        if (canvas == null) return;
        // With nothing selected, the handler returns before any undo step is opened.
        if (selectionList.isEmpty()) return;
        
    	String attr;
        javax.swing.JComboBox comboURI = null;

        // Any source other than the start or mid radio is treated as the end radio. That holds
        // because only these three buttons carry this listener.
        if (evt.getSource() == markerStartNoneRadio) {
            attr = "marker-start";
            comboURI = markerStartURICombo;
        } else if (evt.getSource() == markerMidNoneRadio) {
            attr = "marker-mid";
            comboURI = markerMidURICombo;
        } else { // markerEndNoneRadio
            attr = "marker-end";
            comboURI = markerEndURICombo;
        }
        
        // Raised before the first write and lowered in both the catch and the finally block, so it
        // covers every updateProperty call below.
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        // All writes for the selection go between start and end, which groups them into one undo
        // step. end() sits in the finally block, so the step is closed on both success and
        // failure.
        undoManager.start("Change " + attr + " property to none" );

        try {
            for (int i=0; i<selectionList.size(); i++) {
                Node node = (Node) selectionList.get(i);
                if (allowMarker(node) && node instanceof SVGStylable) {
                     // Writes the literal value "none". Elements that fail allowMarker keep their
                     // current value.
                     DOMUtilities.updateProperty((SVGStylable)node, null, attr, "none");
                }
            }
            
            // Clearing the combo fires only a DESELECTED item event, which
            // markerURIComboItemStateChanged ignores. So this does not write a URI back over the
            // "none" just set.
            comboURI.setSelectedIndex(-1);
        } catch (DOMException ex) {
            // On failure the user sees the exception message. editing is cleared first because
            // refresh() returns at once while it is set; refresh() then reloads the controls from
            // the document. The finally block still runs after the return, closing the undo step
            // and calling canvas.refresh().
            JOptionPane.showMessageDialog(this, ex.getMessage(), bundle.getString("MSG_ValueError.Title"), JOptionPane.ERROR_MESSAGE);

            editing = false;
            refresh();
            return;
        } finally {
            undoManager.end();

            editing = false;
            if (canvas != null) {
                canvas.refresh();
            }
        }
    }

    /**
     * JComboBox fires a DESELECTED event for the old item and a SELECTED event for the new one on
     * each change. Handling only SELECTED keeps one user choice from writing the property twice.
     */
    private void markerURIComboItemStateChanged(ItemEvent evt) {
        // ignore deselected
        if (evt.getStateChange() == ItemEvent.DESELECTED) return;
        if (refreshing) return;
        if (canvas == null) return;
        if (selectionList.isEmpty()) return;

    	String attr;
        javax.swing.JComboBox comboURI = null;
        javax.swing.JRadioButton blankRadio = null;

        Object source = evt.getSource();

        // The source is cast before the identity checks. A combo other than the three known ones
        // falls to the final else and changes nothing.
        comboURI = (javax.swing.JComboBox)source;

        if (source == markerStartURICombo) {
            attr = "marker-start";
            blankRadio = markerStartBlankRadio;
        } else if (source == markerMidURICombo) {
            attr = "marker-mid";
            blankRadio = markerMidBlankRadio;
        } else if (source == markerEndURICombo) {
            attr = "marker-end";
            blankRadio = markerEndBlankRadio;
        } else return;

        // The selected id is wrapped as url(#id) below. For example, id "arrow" writes
        // "url(#arrow)" to each eligible element, which refresh() reduces back to "arrow". A null
        // selection passes null to updateProperty instead.
        String newUri = (String)comboURI.getSelectedItem();

        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change " + attr + " URI property ");
        try {
            for (int i=0; i<selectionList.size(); i++) {
                Node node = (Node) selectionList.get(i);
                if (allowMarker(node) && node instanceof SVGStylable) {
                    if (newUri == null) {
                        DOMUtilities.updateProperty((SVGStylable)node, null, attr, null);
                    } else {                                
                        DOMUtilities.updateProperty((SVGStylable)node, null, attr, "url(#" + newUri + ")");
                    }
                }
            }
            // Selecting the hidden Blank radio clears this property's None radio, since the
            // elements now carry a URI rather than "none". setSelected fires no action event, so
            // markerNoneRadioActionPerformed does not run.
            blankRadio.setSelected(true);
        } catch (Exception ex) {
            // Any Exception leads here, not only DOMException, so every failure shows the dialog
            // and reloads the controls. editing is reset first so that refresh() does not return
            // early.
            JOptionPane.showMessageDialog(this, ex.getMessage(), bundle.getString("MSG_ValueError.Title"), JOptionPane.ERROR_MESSAGE);
            editing = false;
            refresh();
            return;
        } finally {
            // As in markerNoneRadioActionPerformed, the undo step is closed and canvas.refresh()
            // is called on both the success and the error path.
            undoManager.end();

            editing = false;
            if (canvas != null) {
                canvas.refresh();
            }
        }
    }


}
