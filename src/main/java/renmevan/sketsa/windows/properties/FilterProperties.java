/*
 * A Swing panel that shows and edits the CSS filter property of the selected SVG elements.
 * refresh() reloads the combo with the id of every SVG filter element in the canvas document. It
 * then reduces the computed filter of each selected stylable element to a single value: a filter
 * id, "none", or a mixed/unknown state. That value drives the radio buttons and the combo. The two
 * listener handlers write "none" or "url(#id)" to every stylable selected node inside one undo
 * step and then repaint the canvas. The editing and refreshing flags stop the two directions from
 * triggering each other. The canvas and selectionList fields are inherited, not declared here.
 */
package renmevan.sketsa.windows.properties;

import java.awt.event.ItemEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

public class FilterProperties extends AbstractGraphicsProperties {
    /** Resource bundle */
    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.windows.properties.FilterProperties");
    
    /** Flag to know if changing from user GUI */
    private boolean editing = false;
    /** Flag to know if changing from internal refresh action */
    private boolean refreshing = false;
    
    /** Computed style */
    private CSSStyleDeclaration computedStyle;
    
    /** Creates new form FilterProperties */
    public FilterProperties() {
        // initComponents must run first, because initCustomComponents attaches listeners to the
        // components it creates.
        initComponents();
        initCustomComponents();
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        filterTypeButtonGroup = new javax.swing.ButtonGroup();
        filterTypeBlankRadio = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        mainPane = new javax.swing.JPanel();
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
        filterTypeNoneRadio = new javax.swing.JRadioButton();
        filterURICombo = new javax.swing.JComboBox();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        javax.swing.JPanel jPanel2 = new javax.swing.JPanel();

        // The blank radio joins the button group but is never added to a panel. Selecting it is
        // how the panel deselects the visible none radio.
        filterTypeButtonGroup.add(filterTypeBlankRadio);
        filterTypeBlankRadio.setText("jRadioButton3");

        setLayout(new java.awt.BorderLayout());

        mainPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        mainPane.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CTL_Filter.Text")), javax.swing.BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        filterTypeButtonGroup.add(filterTypeNoneRadio);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(filterTypeNoneRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel1.add(filterURICombo, gridBagConstraints);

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
        mainPane.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        mainPane.add(jPanel2, gridBagConstraints);

        jScrollPane1.setViewportView(mainPane);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void initCustomComponents() {
        // The listeners are attached here, after layout, rather than in the generated code.
        filterTypeNoneRadio.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filterTypeNoneRadioActionPerformed(evt);
            }
        });

        filterURICombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                filterURIComboItemStateChanged(evt);
            }
        });

        // The combo's width is sized from the string "none" instead of from whichever filter ids
        // happen to be loaded.
        String prototypeDisplayValue = "none";
        filterURICombo.setPrototypeDisplayValue(prototypeDisplayValue);

    }
    // </editor-fold>


 /**
     * Refresh the controls from the filter of the current selection
     *
     */
    public void refresh() {
        // Skipped while a handler is writing, because the handler's own DOM changes would
        // otherwise re-read a half-updated selection.
        if (editing) return;

        if (canvas == null) return;
        // While refreshing is true, the item events fired by rebuilding the combo model and
        // selecting an item are ignored by the handlers, so displaying a value never writes it
        // back.
        refreshing = true;
        
        refreshURIData();
        

        // filterURI keeps the first value seen; multiFilterURI becomes true as soon as any later
        // element differs.
        String filterURI = null;
        
        boolean multiFilterURI = false;
        for (int i = 0; i < selectionList.size(); i++) {
            if (selectionList.get(i) instanceof SVGElement) {
                SVGElement element = (SVGElement) selectionList.get(i);
                if (element instanceof SVGStylable) {
                    // The computed style is used rather than the style attribute, so filters set
                    // by stylesheets or inheritance are also shown.
                    ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
                    computedStyle = viewCSS.getComputedStyle(element, null);
                    // Once the selection is known to be mixed, the remaining elements are not
                    // examined.
                    if (multiFilterURI == false) {
                        try {
                            String filterValue = computedStyle.getPropertyValue("filter");
                            
                            if ((filterValue.equals("none") == false)) {
                                // extracts id from url(#{id}) 
                                int hashIndex = filterValue.lastIndexOf("#");
                                // For "url(#blur1)" the last '#' is at index 4, so substring(5,
                                // 10) gives "blur1", dropping the closing parenthesis. Values
                                // equal to "none" pass through unchanged.
                                filterValue = filterValue.substring(hashIndex + 1, filterValue.length() - 1);
                            }
                                
                            if(filterURI == null) {
                                filterURI = filterValue;
                            }
                            if (filterURI.equals(filterValue) == false) {
                                multiFilterURI = true;
                            }
                        } catch (DOMException dex) {
                            multiFilterURI = true;
                        }                           
                    }
                }
            }
        }
        
        // No stylable element in the selection leaves filterURI null, which is handled the same as
        // mixed: both radios appear cleared and the combo is empty.
        if (multiFilterURI || filterURI == null) {
            filterTypeBlankRadio.setSelected(true);
            filterURICombo.setSelectedIndex(-1);
        } else if (filterURI.equals("none")) { 
            filterTypeNoneRadio.setSelected(true); 
            filterURICombo.setSelectedIndex(-1);
        } else {
            // A specific id selects the hidden blank radio so the none radio clears, and the combo
            // shows the id.
            filterTypeBlankRadio.setSelected(true);
            filterURICombo.setSelectedItem(filterURI);
        }

        
        refreshing = false;
    }
    
    /**
     * Rebuilds the combo from scratch on each refresh, so filters added or removed since the last
     * refresh appear. Entries follow document order, and duplicate ids are added as they are.
     */
    private void refreshURIData() {
        DefaultComboBoxModel model = (DefaultComboBoxModel) filterURICombo.getModel();
        // remove old data
        model.removeAllElements();
        // now add them
        Document doc = canvas.getSVGDocument();
        // Only elements in the SVG namespace named filter are listed; each is cast to SVGElement.
        NodeList nodeList = doc.getElementsByTagNameNS("http://www.w3.org/2000/svg",
        "filter");

        for (int i = 0; i < nodeList.getLength(); i++) {
            SVGElement elt = (SVGElement) nodeList.item(i);
            model.addElement(elt.getId());
        }
    }

    /**
     * Handles clicks on the none radio by writing filter "none" to every stylable node in the
     * selection.
     */
    private void filterTypeNoneRadioActionPerformed(java.awt.event.ActionEvent evt) {
        if (refreshing) return;
        if (canvas == null) return;
        if (selectionList.isEmpty()) return;
        
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The start and end calls bracket every node change, so one undo reverts the whole
        // selection. The finally block guarantees end is reached.
        undoManager.start("Change Filter none");
        String attr = "filter";
        try {
            for(int i = 0; i < selectionList.size(); i++) {
                Node node = (Node) selectionList.get(i);
                if (node instanceof SVGStylable) {
                    DOMUtilities.updateProperty((SVGStylable)node, null, attr, "none");
                }
            }
            // Clearing the combo fires only a DESELECTED event, which the combo handler ignores,
            // so this does not write a filter.
            filterURICombo.setSelectedIndex(-1); // reset
        } catch (DOMException ex) {
            // editing is cleared before refresh, otherwise refresh would return at once. The
            // finally block still runs after the return, closing the undo step and repainting.
            editing = false;
            refresh(); // refresh to sort out!
            return;
        } finally {
            undoManager.end();
            editing = false;
            if (canvas != null) {
                canvas.refresh();
            }
        }
        
        
    }

    private void filterURIComboItemStateChanged(java.awt.event.ItemEvent evt) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one.
        // Acting only on SELECTED writes the property once per change.
        if(evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        if (refreshing) return;
        if (canvas == null) return;
        if (selectionList.isEmpty()) return;
        
        JComboBox combo = (JComboBox)evt.getSource();
        // The selected item is the filter id string placed in the model by refreshURIData.
        String newUri = (String)combo.getSelectedItem();
        String attr = "filter";
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Filter URI property");
        
        try {
            for(int i = 0; i < selectionList.size(); i++) {
                Node node = (Node) selectionList.get(i);

                if (node instanceof SVGStylable) {
                    // A null selection passes a null value to updateProperty instead of building
                    // "url(#null)".
                    if (newUri == null) {
                        DOMUtilities.updateProperty((SVGStylable)node, null, attr, null);  
                    } else {
                        // For id "blur1" this writes "url(#blur1)", the same form refresh strips
                        // back to the id.
                        DOMUtilities.updateProperty((SVGStylable)node, null, attr, "url(#" + newUri + ")");
                    }
                }
            }
            // Selecting the hidden blank radio clears the none radio, so the two controls never
            // both show a choice.
            filterTypeBlankRadio.setSelected(true);
        } catch (Exception ex) {
            javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage(),
            "Value Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            
            editing = false;
            refresh(); // refresh to sort out!
            return;
        } finally {
            undoManager.end();
            editing = false;
            if (canvas != null) {
                canvas.refresh();
            }
        }
        
      
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton filterTypeBlankRadio;
    /**
     * Groups the none and blank radios so that selecting one deselects the other.
     */
    private javax.swing.ButtonGroup filterTypeButtonGroup;
    private javax.swing.JRadioButton filterTypeNoneRadio;
    private javax.swing.JComboBox filterURICombo;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel mainPane;
    // End of variables declaration//GEN-END:variables
    
}
