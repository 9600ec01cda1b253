/*
 * Shows and edits the id, position, size and unit settings of an SVG filter element in a form,
 * with a nested FilterEditor below that is handed the same element. Data flows both ways:
 * refreshProperties copies the element's base values into the fields and combos, while Enter in a
 * text field or a new combo selection calls updateDOM. updateDOM writes the attributes back inside
 * one undo step and then reads them again. The refreshing and editing flags stop these two paths
 * from setting each other off. Renaming the id also walks the document and rewrites every computed
 * filter reference that named the old id.
 */
package renmevan.sketsa.windows.defs.filter;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGUnitTypes;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class FilterProperties extends AbstractElementProperty {
    private FilterEditor editor;
    /**
     * True only while updateDOM is writing to the element, so refreshProperties leaves the fields
     * untouched until the writes are finished.
     */
    private boolean editing;
    /**
     * True while refreshProperties fills the form. Setting a combo selection fires item events,
     * and updateDOM returns at once while this is set, so a refresh never writes back into the
     * DOM.
     */
    private boolean refreshing;

    private JPanel buttonPane;
    private JPanel editorPane;
    private JTextField hField;
    private JTextField idField;
    private JComboBox<String> filterUnitsCombo;
    private JComboBox<String> primitiveUnitsCombo;
    private JTextField wField;
    private JTextField xField;
    private JTextField yField;

    /** Creates a new instance of FilterProperties */
    public FilterProperties() {
        initComponents();
        // Created after initComponents, because editorPane must already exist to hold the editor.
        this.editor = new FilterEditor();
        
        editorPane.setLayout(new BorderLayout());
        editorPane.add(editor, BorderLayout.CENTER);
        setPreferredSize(new Dimension(450, 580));
        // Listeners are attached only after initComponents has made the initial combo selection,
        // so that selection never reaches updateDOM.
        initEventHandler();
        this.editing = false;
        this.refreshing = false;
    }

    /**
     * Builds a two-column GridBagLayout form. Labels sit right-aligned in column 0 on rows 0 to 6,
     * and the inputs stretch across column 1. editorPane spans both columns on row 7 and takes all
     * extra space, and the Apply button sits on row 8.
     */
    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        JLabel jLabel6 = new JLabel();
        JLabel jLabel7 = new JLabel();
        idField = new JTextField();
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        filterUnitsCombo = new JComboBox<>();
        primitiveUnitsCombo = new JComboBox<>();
        editorPane = new JPanel();
        buttonPane = new JPanel();
        JButton applyButton = new JButton();

        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new GridBagLayout());

        jLabel1.setText("id");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        add(jLabel1, gridBagConstraints);

        jLabel2.setText("x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel2, gridBagConstraints);

        jLabel3.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel3, gridBagConstraints);

        jLabel4.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel4, gridBagConstraints);

        jLabel5.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel5, gridBagConstraints);

        jLabel6.setText("filter units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel6, gridBagConstraints);

        jLabel7.setText("primitive units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(jLabel7, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(idField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(xField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(wField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(hField, gridBagConstraints);

        // The item order must match refreshProperties and updateDOM: index 0 is userSpaceOnUse and
        // index 1 is objectBoundingBox.
        filterUnitsCombo.setModel(new DefaultComboBoxModel<>(
                new String[] {"userSpaceOnUse", "objectBoundingBox"}));
        filterUnitsCombo.setSelectedIndex(1);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(filterUnitsCombo, gridBagConstraints);

        // No index is set here, so DefaultComboBoxModel's first item, userSpaceOnUse, starts
        // selected.
        primitiveUnitsCombo.setModel(new DefaultComboBoxModel<>(
            new String[] {"userSpaceOnUse", "objectBoundingBox"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(primitiveUnitsCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        add(editorPane, gridBagConstraints);

        buttonPane.setLayout(new GridLayout(1, 0));

        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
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
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        add(buttonPane, gridBagConstraints);
    }

    /**
     * Apply only renames the id and its references and then redraws. The geometry and unit fields
     * reach the DOM only through Enter or a combo change.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {
        updateVectorCanvas();
    }

    private void initEventHandler() {
        // A single handler serves all five text fields, so Enter in any one of them writes every
        // field, not just that one.
        ActionListener fieldActionHandler = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateDOM();
            }
        };
        
        idField.addActionListener(fieldActionHandler);
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        
        ItemListener itemListenerHandler = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // A combo change fires DESELECTED for the old item and SELECTED for the new one.
                // Ignoring DESELECTED makes one change run updateDOM only once.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                updateDOM();
            }
        };
        
        filterUnitsCombo.addItemListener(itemListenerHandler);
        primitiveUnitsCombo.addItemListener(itemListenerHandler);
    }

    @Override
    public void setSVGElement(SVGElement element) {
        super.setSVGElement(element);
        // The form is refreshed straight after the superclass call, so it shows the newly set
        // element.
        refreshProperty();
    }

    @Deprecated
    public void refreshProperty() {
        refreshProperties();
    }

    /**
     * Reads base values, not animated ones. It does nothing without an element or while updateDOM
     * is mid-edit. updateDOM calls it again after clearing editing, so the form ends up showing
     * what was actually stored.
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }

        if (editing) {
            return;
        }

        this.refreshing = true;
        try {
            // The cast assumes the element is an SVGFilterElement; any other element type throws
            // ClassCastException here.
            SVGFilterElement elt = (SVGFilterElement) element;
            idField.setText(elt.getId());
            SVGLength length = elt.getX().getBaseVal();
            // valueAsString gives the length as text together with its unit, so a percentage stays
            // a percentage in the field.
            xField.setText(length.getValueAsString());
            length = elt.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = elt.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = elt.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());
            short s = elt.getFilterUnits().getBaseVal();
            // Any other unit type leaves the combo at its current selection.
            if (s == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                filterUnitsCombo.setSelectedIndex(0);
            } else if(s == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                filterUnitsCombo.setSelectedIndex(1);
            }
            
            s = elt.getPrimitiveUnits().getBaseVal();
            if (s == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                primitiveUnitsCombo.setSelectedIndex(0);
            } else if(s == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                primitiveUnitsCombo.setSelectedIndex(1);
            }
            // The editor is handed the element again on every refresh, including the refresh that
            // follows each updateDOM.
            editor.setSVGFilterElement(canvas, (SVGFilterElement)element);
        } finally {
            this.refreshing = false;
        }
    }

    /**
     * Uses the id field's text as the new id. The canvas is redrawn only when one is set; without
     * it the DOM still changes.
     */
    public void updateVectorCanvas() {
        String newId;
        newId = idField.getText();
        updateReferenceElement(newId);

        if (canvas != null) {
            // also let the canvas aware about this change
            canvas.refreshSelection();
            canvas.refresh();
        }
    }

    protected void updateReferenceElement(String newId) {
        // The old base URI and id are captured before setId, because references must be matched
        // against the old id. newBaseUri equals baseUri, so new references are written as a bare
        // fragment. Example: renaming blur1 to soft turns a computed filter of url(#blur1), with
        // an empty base, into url(#soft).
        String baseUri = element.getBaseURI();
        String fragment = element.getId();
        String newBaseUri = baseUri;
        String newFragment = newId;
        
        // changing id attribute
        element.setId(newId);
        
        // Iterate the DOM to update the reference element
        Document doc = element.getOwnerDocument();

        // The walker shows only elements that SVGFilterableNode accepts, starting from the
        // document node.
        SVGFilterableNode filter = new SVGFilterableNode();
        DocumentTraversal travelsal = (DocumentTraversal) doc;
        TreeWalker treeWalker = travelsal.createTreeWalker(doc, NodeFilter.SHOW_ELEMENT, filter, false);
        
        // A null base URI becomes an empty string; otherwise the concatenation in updateElement
        // would produce the text url(null#...), which no computed value would match.
        if (baseUri == null) {
            baseUri = "";
        }
        if (newBaseUri == null) {
            newBaseUri = "";
        }
        // now loop the DOM
        recursiveUpdate(treeWalker, baseUri, fragment, newBaseUri, newFragment);
    }

    /**
     * Depth-first walk. firstChild moves the walker onto the child, so the recursive call descends
     * from there and, before returning, resets the walker to that child, which lets nextSibling
     * continue at this level. The final setCurrentNode puts the walker back on n, so the caller's
     * own nextSibling works the same way.
     */
    private void recursiveUpdate(TreeWalker treeWalker,
            String baseUri, String fragment, String newBaseUri, String newFragment) {
        Node n = treeWalker.getCurrentNode();
        Node child;
        for (child = treeWalker.firstChild(); child != null; child = treeWalker.nextSibling()){
            // This cast holds because the walker was created with SHOW_ELEMENT.
            Element elt = (Element) child;
            updateElement(elt, "filter", baseUri, fragment, newBaseUri, newFragment);
            recursiveUpdate(treeWalker, baseUri, fragment, newBaseUri, newFragment);
        }
        treeWalker.setCurrentNode(n);
    }

    /**
     * Works on the computed value of the property, compared case-insensitively with
     * url(base#oldId). Only an exact match is rewritten; any other reference is left alone.
     */
    private void updateElement(Element element, String attr,
            String baseUri, String fragment, String newBaseUri, String newFragment) {
        // Assumes the document element implements ViewCSS, since the computed style is obtained
        // through it.
        ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
        String value = computedStyle.getPropertyValue(attr);
        // none and inherit carry no URL, so there is nothing to rename.
        if (value.equalsIgnoreCase("none") || value.equalsIgnoreCase("inherit")) {
            return;
        }
        
        String oldUri = value;
        String curUri =  "url(" + baseUri + "#" + fragment + ")";
        if (oldUri.equalsIgnoreCase(curUri)) {
            String newUri = "#" + newFragment;
            if (!baseUri.equals(newBaseUri)) {
                newUri = newBaseUri + newUri;
            }
            SVGStylable stylable = (SVGStylable) element;
            DOMUtilities.updateProperty(stylable, null, attr,  "none");
            DOMUtilities.updateProperty(stylable, null, attr, "url(" + newUri + ")");
        }
    }

    /**
     * Writes all the form values as one undo step. An attribute equal to its SVG default is
     * removed instead of written: x and y at -10%, width and height at 120%, filterUnits
     * objectBoundingBox, and primitiveUnits userSpaceOnUse. Any exception is shown in a Value
     * Error dialog, and attributes written before the failure stay written. Example: a width of -5
     * throws after x and y have already been set.
     */
    private void updateDOM() {
        // Skips the combo events that refreshProperties fires while it fills the form.
        if (this.refreshing) {
            return;
        }

        SVGFilterElement elt = (SVGFilterElement) this.element;
        // Set before the first write, so refreshProperties ignores any call made until the finally
        // block clears it.
        this.editing = true;

        // initialize undo manager
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Filter properties");
        
        try {
            String attrName;
            String str;
            String defaultStr;
            
            attrName = "x";
            str = xField.getText().trim();
            defaultStr = "-10%";
            // When identicalLength matches the field against the default, the attribute is dropped
            // so the default applies.
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "y";
            str = yField.getText().trim();
            defaultStr = "-10%";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "width";
            str = wField.getText().trim();
            Number number = DataTypeUtilities.validateLength(str);
            // Only width and height are range-checked; a negative value aborts the rest of the
            // writes, including the id rename.
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            
            defaultStr = "120%";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "height";
            str = hField.getText().trim();
            number = DataTypeUtilities.validateLength(str);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            
            defaultStr = "120%";
            if (!DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "filterUnits";
            str = filterUnitsCombo.getSelectedItem().toString().trim();
            // objectBoundingBox is the filterUnits default, so only userSpaceOnUse is written out.
            if (!str.equalsIgnoreCase("objectBoundingBox")) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "primitiveUnits";
            str = primitiveUnitsCombo.getSelectedItem().toString().trim();
            // For primitiveUnits the default is the other way round: userSpaceOnUse is dropped and
            // objectBoundingBox is written.
            if (!str.equalsIgnoreCase("userSpaceOnUse")) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            // The id rename runs last, inside the same undo step as the attribute writes.
            String newId = idField.getText();
            updateReferenceElement(newId);
            
        } catch(Exception ex) {
            String msg = ex.getMessage();
            JOptionPane.showMessageDialog(this,
                    msg,
                    "Value Error",
                    JOptionPane.ERROR_MESSAGE);
            // The finally block still runs after this return, closing the undo step and refreshing
            // the form.
            return;
        } finally {
            // always call end
            undoManager.end();
            
            this.editing = false;
            // Runs after editing is cleared, so the fields are reloaded from the element, which
            // also restores their stored values after an error.
            refreshProperties(); // ensure correct value
        }
    }

    /**
     * Accepts container and graphics elements and skips all others. FILTER_SKIP still lets the
     * walker reach a skipped node's children, so accepted elements below it are still visited and
     * renamed.
     */
    private static class SVGFilterableNode extends SVGNodeFilter {
        public SVGFilterableNode() {
        }

        @Override
        public short acceptNode(Node n) {
            short result = NodeFilter.FILTER_SKIP;
            if (isContainerElement(n)) {
                result = NodeFilter.FILTER_ACCEPT;
            } else if (isGraphicsElement(n)) {
                result = NodeFilter.FILTER_ACCEPT;
            }

            return result;
        }
    }
}
