/*
 * Edits the attributes of an SVG marker element through a Swing form and keeps the shapes that
 * point at the marker in step when its id changes. setSVGElement loads the element, and
 * refreshProperties copies its base values into the fields. Pressing Enter in a text field or
 * picking a combo item calls updateDOM, which writes the form back inside one undo step and then
 * re-reads the element. Two flags, editing and refreshing, stop these two directions from
 * triggering each other. Renaming the id walks the document's path, line, polygon and polyline
 * elements and rewrites marker-start, marker-mid and marker-end values that named the old id.
 */
package renmevan.sketsa.windows.defs.marker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.sketsa.util.SVGNodeFilter;
import renmevan.sketsa.windows.defs.AbstractElementProperty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGMarkerElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class MarkerProperties extends AbstractElementProperty
{
    // flag to indicate whether we are updating the DOM model
    private boolean editing;
    // flag to indicate whether we are refreshing element properties
    private boolean refreshing;
    
    /**
     * Holds the Apply button; the pane spans both columns in grid row 8, below the separator.
     */
    private JPanel buttonPane;
    /**
     * The fields and combos below serve for both display and input: refreshProperties writes into
     * them and updateDOM reads them back.
     */
    private JTextField heightField;
    private JTextField idField;
    private JComboBox markerUnitsCombo;
    private JComboBox orientCombo;
    private JTextField refXField;
    private JTextField refYField;
    private JTextField widthField;
    
    /**
     * The components must exist before initEventHandler registers listeners on them. Both flags
     * start false so that the first setSVGElement call can fill the form.
     */
    public MarkerProperties()
    {
        initComponents();
        initEventHandler();
        editing = false;
        refreshing = false;
    }
    
    /**
     * Lays out two columns, with right-aligned labels in column 0 and inputs in column 1. Rows 0
     * to 6 hold id, ref x, ref y, width, height, marker units and orient, then come the separator
     * in row 7 and the button pane in row 8. Components are added in a different order from their
     * rows; only gridx and gridy decide placement.
     */
    private void initComponents()
    { 
        JLabel jLabel7 = new JLabel();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        idField = new JTextField();
        refXField = new JTextField();
        refYField = new JTextField();
        widthField = new JTextField();
        heightField = new JTextField();
        JSeparator jSeparator1 = new JSeparator();
        JLabel jLabel5 = new JLabel();
        markerUnitsCombo = new JComboBox<>();
        JLabel jLabel6 = new JLabel();
        orientCombo = new JComboBox<>();
        buttonPane = new JPanel();
        JButton applyButton = new JButton();

        GridBagConstraints gridBagConstraints;
        
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new java.awt.GridBagLayout());
        
        jLabel7.setText("id");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);        
        add(jLabel7, gridBagConstraints);

        jLabel1.setText("ref x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel1, gridBagConstraints);

        jLabel2.setText("ref y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel2, gridBagConstraints);        
        
        jLabel3.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel3, gridBagConstraints);  
        
        jLabel4.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel4, gridBagConstraints);          
                
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(idField, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);        
        add(refXField, gridBagConstraints);      
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);        
        add(refYField, gridBagConstraints);           
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);        
        add(widthField, gridBagConstraints);     
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);        
        add(heightField, gridBagConstraints);        
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 12, 0);
        add(jSeparator1, gridBagConstraints);  
        
        jLabel5.setText("marker units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel5, gridBagConstraints);    
        
        // The item order matters: refreshProperties selects index 0 for strokeWidth and 1 for
        // userSpaceOnUse, and updateDOM reads the selected text back as the attribute value.
        markerUnitsCombo.setModel(new DefaultComboBoxModel<>(new String[] { "strokeWidth", "userSpaceOnUse" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(markerUnitsCombo, gridBagConstraints);
        
        jLabel6.setText("orient");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel6, gridBagConstraints);                  
        
        // Editable so an angle such as 45 can be typed. Only auto is offered as a preset, and
        // refreshProperties puts any other angle in as the selected item.
        orientCombo.setEditable(true);
        orientCombo.setModel(new DefaultComboBoxModel<>(new String[] { "auto" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);          
        add(orientCombo, gridBagConstraints); 
       
        // buttonPane
        buttonPane.setLayout(new GridLayout(1, 0));        
        // applyButton
        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
        // Apply only renames the id and repaints the canvas; the other fields are written by
        // updateDOM when their own events fire.
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        buttonPane.add(applyButton);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        add(buttonPane, gridBagConstraints);              
    }    
    
    private void applyButtonActionPerformed(ActionEvent evt)
    { 
        updateVectorCanvas();
    }
       
    
    /**
     * Enter in any one text field writes the whole form back, not only that field.
     */
    private void initEventHandler()
    {  
        
        ActionListener fieldActionHandler = new ActionListener(){
            public void actionPerformed(ActionEvent evt)
            {
                updateDOM();
            }
        };          
        idField.addActionListener(fieldActionHandler); 
        refXField.addActionListener(fieldActionHandler);
        refYField.addActionListener(fieldActionHandler);
        widthField.addActionListener(fieldActionHandler);
        heightField.addActionListener(fieldActionHandler);
        
       ItemListener itemListenerHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt)
            {
                // A combo selection change fires DESELECTED for the old item and SELECTED for the
                // new one; reacting only to the second keeps updateDOM to one run per change.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                
                updateDOM();
            }};
            
        markerUnitsCombo.addItemListener(itemListenerHandler);
        orientCombo.addItemListener(itemListenerHandler);        
        
    }
    
    /**
     * Loads the element and fills the form at once. The element is expected to be a marker, since
     * refreshProperties and updateDOM cast it to SVGMarkerElement.
     */
    @Override
    public void setSVGElement(SVGElement element)
    {
        super.setSVGElement(element);
        refreshProperties();
    }    
    
    public void refreshProperties()
    {
        // Nothing to show before an element is set.
        if (element == null) {
            return;
        }
        
        // While updateDOM is changing attributes, reading them back would overwrite fields not yet
        // written; updateDOM calls this method itself once it is done.
        if (editing) {
            return;
        }
        
        // Setting the combo selections below fires the item listener; this flag makes updateDOM
        // return at once, so filling the form does not write back to the DOM.
        refreshing = true;
        try {
            SVGMarkerElement elt = (SVGMarkerElement)element;
            
            idField.setText(elt.getId());
            
            // Base values are used, so the form shows the values written in the attributes rather
            // than animated ones.
            SVGLength length = elt.getRefX().getBaseVal();
            refXField.setText(length.getValueAsString());          
            length = elt.getRefY().getBaseVal();
            refYField.setText(length.getValueAsString());          
            
            length = elt.getMarkerWidth().getBaseVal();
            widthField.setText(length.getValueAsString());            
            length = elt.getMarkerHeight().getBaseVal();
            heightField.setText(length.getValueAsString());             
            
            // Any other unit type leaves the combo on its current item.
            short type = elt.getMarkerUnits().getBaseVal();
            if (type == SVGMarkerElement.SVG_MARKERUNITS_STROKEWIDTH) {
                markerUnitsCombo.setSelectedIndex(0);
            }
            else if (type == SVGMarkerElement.SVG_MARKERUNITS_USERSPACEONUSE) {
                markerUnitsCombo.setSelectedIndex(1);
            }
            
            // A non-auto orient is shown as its angle text; for example, an orient of 30 shows 30.
            // Because the combo is editable, the text need not be one of its items.
            type = elt.getOrientType().getBaseVal();
            if (type == SVGMarkerElement.SVG_MARKER_ORIENT_AUTO) {
                orientCombo.setSelectedIndex(0);
            }
            else {
                orientCombo.setSelectedItem(elt.getOrientAngle().getBaseVal().getValueAsString());
            }
            
        }
        finally {
            // Cleared in finally so an exception while reading cannot leave updateDOM disabled for
            // good.
            refreshing = false;
        }        
    }
    
    protected void updateDOM()
    {
        // Ignore events caused by refreshProperties filling the fields.
        if (refreshing) {
            return;
        }
        
        SVGMarkerElement elt = (SVGMarkerElement)element;
        
        // All attribute writes and the id rename fall between start and end, so one undo reverts
        // the whole form change. If an entry fails midway, the attributes already written stay
        // inside that same undo step.
        editing = true;        
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Marker properties");
        
        try {
            // Each length is compared with its default, and the attribute is removed when they
            // match, so the element keeps only non-default values. For example, a ref x of 0
            // removes refX while 2 sets refX to 2. The comparison is made by identicalLength, not
            // by string equality.
            String attrName = "refX";
            String str = refXField.getText().trim();
            String defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);                
            }
            else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "refY";
            str = refYField.getText().trim();
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);                
            }
            else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "markerWidth";
            str = widthField.getText().trim();
            // A negative value throws before markerWidth is touched, and the catch below shows the
            // message in a dialog. The default compared against is 3.
            Number number = DataTypeUtilities.validateLength(str);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            defaultStr = "3";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);                
            }
            else {
                elt.removeAttributeNS(null, attrName);
            }            

            attrName = "markerHeight";
            str = heightField.getText().trim();
            // Same check for height; refX, refY and markerWidth have already been written by the
            // time it runs.
            number = DataTypeUtilities.validateLength(str);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultStr = "3";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);                
            }
            else {
                elt.removeAttributeNS(null, attrName);
            }            
            
            // strokeWidth is treated as the default and its attribute removed; the other item,
            // userSpaceOnUse, is written as its text.
            attrName = "markerUnits";
            str = markerUnitsCombo.getSelectedItem().toString().trim();
            if (str.equalsIgnoreCase("strokeWidth")) {
                elt.removeAttributeNS(null, attrName);
            }
            else {
                elt.setAttributeNS(null, attrName, str);
            }
            
            // An orient of 0 removes the attribute, and auto or any typed angle is written as
            // entered. The comparison is on text, so 0.0 is written, not removed.
            attrName = "orient";
            str = orientCombo.getSelectedItem().toString().trim();
            if (str.equalsIgnoreCase("0")) {
                elt.removeAttributeNS(null, attrName);
            }
            else {
                elt.setAttributeNS(null, attrName, str);
            }
            
            // update id and the references to it
            String newId = idField.getText();
            // The id is renamed after the attribute changes succeed, so the referring shapes are
            // updated in the same undo step.
            updateReferenceElement(newId);   
        }
        catch (Exception ex) {
            // The return still runs the finally block, so undo recording ends and the form is
            // reloaded from the element, which puts back the values actually stored.
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        finally {
            // editing must be cleared before refreshProperties runs, because that method returns
            // early while it is set.
            undoManager.end();
            editing = false;
            // refresh properties
            refreshProperties();
        }
    }     
    
    /**
     * Handler for Apply: renames the id without opening an undo step here, then refreshes the
     * selection and redraws when a canvas is attached.
     */
    public void updateVectorCanvas()
    {
        // update id
        String newId = idField.getText();
        updateReferenceElement(newId);
        
        if (canvas != null) {
            canvas.refreshSelection();
            canvas.refresh();
        }
    }
    
    /**
     * Reads the old id and base URI before setId, since the old id is what the shapes still point
     * to. The new base URI equals the old one, so rewritten references take the short #id form.
     * For example, renaming m1 to arrow turns marker-end url(#m1) into url(#arrow) when the base
     * URI is empty.
     */
    protected void updateReferenceElement(String newId)
    {
        String baseUri = element.getBaseURI();
        String fragment = element.getId();
        String newBaseUri = baseUri;
        String newFragment = newId;
        element.setId(newId); // update the id
        
        Document doc = element.getOwnerDocument();
        // The walker shows only elements and applies the filter, so the recursion sees path, line,
        // polygon and polyline elements at any depth.
        SVGFilterableNode filter = new SVGFilterableNode();
        DocumentTraversal travelsal = (DocumentTraversal)doc;
        TreeWalker treeWalker = travelsal.createTreeWalker(doc,
                        NodeFilter.SHOW_ELEMENT, filter, false);
        
        // A null base URI becomes empty so the string built in updateElement reads url(#id) rather
        // than containing null.
        if (baseUri == null) {
            baseUri = "";
        }
        if (newBaseUri == null) {
            newBaseUri = "";
        }
        recursiveUpdate(treeWalker, baseUri, fragment, newBaseUri, newFragment);
        
    } 
    
    /**
     * Depth-first walk over the filtered view. For each accepted child, its three marker
     * properties are checked first, then its own accepted descendants. firstChild and nextSibling
     * move the walker's current node, so each call restores the node it started on before
     * returning.
     */
    private void recursiveUpdate(TreeWalker treeWalker, 
        String baseUri, String fragment,        
        String newBaseUri, String newFragment)
    {
        Node current = treeWalker.getCurrentNode();
        Node child = treeWalker.firstChild();
        while (child != null) {
            Element elt = (Element)child;
            updateElement(elt, "marker-start", baseUri, fragment, newBaseUri, newFragment);
            updateElement(elt, "marker-mid", baseUri, fragment, newBaseUri, newFragment);
            updateElement(elt, "marker-end", baseUri, fragment, newBaseUri, newFragment);
            
            recursiveUpdate(treeWalker, baseUri, fragment, newBaseUri, newFragment);
          
            child = treeWalker.nextSibling();
        }
        
        // Put the walker back on the node it started at, so the caller's nextSibling continues
        // among that node's siblings instead of from a deep descendant.
        treeWalker.setCurrentNode(current);
    }

    /**
     * Reads the computed value, so a marker reference inherited from an ancestor or set in a style
     * sheet is also matched; when it matches, the new value is written on this element itself.
     */
    private void updateElement(Element element, String attr,
        String baseUri, String fragment, String newBaseUri, String newFragment)
    {
        // The document element is cast to ViewCSS to obtain computed styles, which relies on the
        // DOM implementation supporting that interface.
        ViewCSS viewCSS = (ViewCSS)element.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
        String value = computedStyle.getPropertyValue(attr);
        // none means no marker and inherit has no url to compare, so both are left alone.
        if (value.equalsIgnoreCase("none") || value.equalsIgnoreCase("inherit")) {
            return ;
        }
        
        // handle url()
        String oldUri = value; // format: url(uri)
        // Matching is a case-insensitive text comparison with the old reference. For example, an
        // empty baseUri and fragment m1 give url(#m1); a value written differently, such as with a
        // full base URI, does not match.
        String curUri = "url(" + baseUri + "#" + fragment + ")"; 
        if (oldUri.equalsIgnoreCase(curUri)) {
            // the property is first reset to "none" and then set to the new url,
            // so that the render area picks up the change
            String newUri = "#" + newFragment;
            // Never true from updateReferenceElement, which passes the same base URI twice, so the
            // new value stays a local #id.
            if (!baseUri.equals(newBaseUri)) {
                newUri = newBaseUri + newUri;
            }
            
            SVGStylable stylable  = (SVGStylable)element;
            DOMUtilities.updateProperty(stylable, null, attr, "none");
            DOMUtilities.updateProperty(stylable, null, attr, "url(" + newUri + ")");
        }        
    }
    
    /**
     * Limits the tree walker to the four element kinds checked for markers here. Other elements
     * get FILTER_SKIP rather than FILTER_REJECT, so their children are still visited, which lets
     * shapes inside groups be found.
     */
    private static class SVGFilterableNode extends SVGNodeFilter 
    {
        public SVGFilterableNode() 
        {
            super();
        }

        public short acceptNode(Node n) 
        {
            short result = NodeFilter.FILTER_SKIP;

            // only SVGPathElement, SVGLineElement, SVGPolygonElement and
            // SVGPolylineElement are accepted
            if (n instanceof SVGPathElement) {
                result = NodeFilter.FILTER_ACCEPT;
            }
            else if (n instanceof SVGLineElement) {
                result = NodeFilter.FILTER_ACCEPT;
            }
            else if (n instanceof SVGPolygonElement) {
                result = NodeFilter.FILTER_ACCEPT;
            }
            else if (n instanceof SVGPolylineElement) {
                result = NodeFilter.FILTER_ACCEPT;
            }

            return result;
        }
    }
}
