/*
 * Shows and edits the attributes of an SVG pattern element in a Swing form: id, x, y, width,
 * height and the two unit settings. setSVGElement stores the element, and refreshProperties copies
 * its base values into the fields. Pressing Enter in a field, picking a combo item or pressing
 * Apply runs updateDOM, which writes the fields back as attributes inside one undo group and then
 * refreshes the form from the DOM. Two flags keep the two directions apart: refreshing stops the
 * combo events raised while filling the form from writing back, and editing stops a refresh from
 * overwriting the fields while a write is under way.
 */
package renmevan.sketsa.windows.defs.pattern;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JSeparator;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.sketsa.windows.defs.AbstractElementProperty;
import renmevan.sketsa.windows.defs.gradient.SVGGradientUtilities;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGPatternElement;
import org.w3c.dom.svg.SVGUnitTypes;

/**
 * Properties Panel for PatternElement
 *
 */
public class PatternProperties extends AbstractElementProperty {
    /**
     * Set for the length of updateDOM. refreshProperties returns at once while it is true, so
     * field text that has not been read yet is not replaced during the write.
     */
    private boolean editing;
    
    /**
     * Checked first in updateDOM, which does nothing while it is set. It is cleared in a finally
     * block, so it cannot stay stuck on.
     */
    private boolean refreshing;

    /**
     * Both combos list objectBoundingBox at index 0 and userSpaceOnUse at index 1.
     * refreshProperties selects by those indices and updateDOM compares the item text, so the
     * order and spelling of the model entries must stay as they are.
     */
    private JComboBox contentUnitsCombo;
    private JTextField heightField;
    private JTextField idField;
    private JComboBox patternUnitsCombo;
    private JTextField widthField;
    private JTextField xField;
    private JTextField yField;

    /** Creates a new instance of PatternProperties */
    public PatternProperties() {
        // initComponents must run first, because initEventHandler attaches listeners to the fields
        // and combos it creates.
        initComponents();
        initEventHandler();
        
        // Both flags start false, so neither the first refresh from setSVGElement nor the first
        // edit is skipped.
        editing = false;
        refreshing = false;
    }

    /**
     * Lays out a two-column GridBagLayout: labels sit in column 0, right-aligned with a 12-pixel
     * gap, and inputs sit in column 1, stretched horizontally. Rows run id 0, x 1, y 2, width 3,
     * height 4, pattern units 5 and content units 6. The separator takes row 7 and the Apply
     * button row 8, both spanning two columns. Components are added in a different order from the
     * rows, so the gridy values, not the add order, set the layout.
     */
    private void initComponents() {
        JLabel idLabel = new JLabel();
        idField = new JTextField();
        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JButton applyButton = new JButton();
        JSeparator separator = new JSeparator();
        JLabel patternUnitsLabel = new JLabel();
        patternUnitsCombo = new JComboBox();
        JLabel contentUnitsLabel = new JLabel();
        contentUnitsCombo = new JComboBox();
        JLabel widthLabel = new JLabel();
        widthField = new JTextField();
        JLabel heightLabel = new JLabel();
        heightField = new JTextField();

        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;
        idLabel.setText("id");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        add(idLabel, gridBagConstraints);
        // The id label and field keep the default relative grid position, which puts them side by
        // side on the first row.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        add(idField, gridBagConstraints);
        xLabel.setText("x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(xLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(xField, gridBagConstraints);
        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(yLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);
        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        add(applyButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The separator is the only component with a nonzero weightx, so it is what lets the grid
        // take extra width when the panel is wider than needed.
        gridBagConstraints.insets = new Insets(12, 0, 12, 0);
        add(separator, gridBagConstraints);
        patternUnitsLabel.setText("pattern units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(patternUnitsLabel, gridBagConstraints);
        patternUnitsCombo.setModel(new DefaultComboBoxModel(new String[] { "objectBoundingBox", "userSpaceOnUse" }));
        // This selection raises no updateDOM, because the item listener is attached later in
        // initEventHandler. refreshProperties replaces the choice whenever the element holds
        // either known unit value.
        patternUnitsCombo.setSelectedIndex(1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(patternUnitsCombo, gridBagConstraints);
        contentUnitsLabel.setText("content units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(contentUnitsLabel, gridBagConstraints);
        contentUnitsCombo.setModel(new DefaultComboBoxModel(new String[] { "objectBoundingBox", "userSpaceOnUse" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(contentUnitsCombo, gridBagConstraints);
        widthLabel.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(widthLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(widthField, gridBagConstraints);
        heightLabel.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 12);
        add(heightLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(heightField, gridBagConstraints);

    }

    /**
     * Apply pushes the id and, with a canvas, the other fields too, then redraws.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateVectorCanvas();
    }
    
    /**
     * Enter in any of the five text fields and any new combo selection lead to the same full
     * updateDOM, so every field is written each time, not just the one that changed.
     */
    private void initEventHandler() {
        // Property Fields
        ActionListener fieldActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateDOM();
            }
        };
        idField.addActionListener(fieldActionHandler);
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        widthField.addActionListener(fieldActionHandler);
        heightField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A combo change fires DESELECTED for the old item and SELECTED for the new one.
                // Ignoring the first keeps it to one write per change.
                if (evt.getStateChange() == ItemEvent.DESELECTED){
                    return;
                }
                updateDOM();
            }
        };
        patternUnitsCombo.addItemListener(itemListenerHandler);
        contentUnitsCombo.addItemListener(itemListenerHandler);
    }

    @Override
    public void setSVGElement(SVGElement element) {
        // The superclass call comes first, since refreshProperties reads the inherited element
        // field it sets.
        super.setSVGElement(element);
        refreshProperties();
    }

    public void refreshProperties() {
        // With no element there is nothing to show, so the fields keep their current text.
        if (element == null) {
            return;
        }

        if (editing) {
            return;
        }

        // keep the combo listeners from writing back to the DOM while filling the fields
        refreshing = true;
        try {
        
            // The cast requires that the panel is given only pattern elements. Any other type
            // fails here with a ClassCastException.
            SVGPatternElement elt = (SVGPatternElement)element;

            String value = elt.getId();
            idField.setText(value);

            // fill the x, y, width, height
            SVGLength length = elt.getX().getBaseVal();
            xField.setText(length.getValueAsString());

            length = elt.getY().getBaseVal();
            yField.setText(length.getValueAsString());

            length = elt.getWidth().getBaseVal();
            widthField.setText(length.getValueAsString());

            length = elt.getHeight().getBaseVal();
            heightField.setText(length.getValueAsString());

            // get patternUnits
            short units = elt.getPatternUnits().getBaseVal();
            // A unit value that is neither known type leaves the combo on its previous selection.
            if (units == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                patternUnitsCombo.setSelectedIndex(0);
            } else if (units == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                patternUnitsCombo.setSelectedIndex(1);
            }

            // get patternContentUnits
            units = elt.getPatternContentUnits().getBaseVal();
            if (units == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                contentUnitsCombo.setSelectedIndex(0);
            } else if (units == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                contentUnitsCombo.setSelectedIndex(1);
            }

        } finally {
            refreshing = false;
        }
    }
    
    protected void updateDOM() { 
        if (refreshing) {
            return;
        }

        // Update the DOM
        SVGPatternElement elt = (SVGPatternElement)element;
        // Raised before the first attribute change and cleared only in the finally block below.
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every attribute change of one call goes into a single undo step with this name. The
        // end() call in finally closes it on every path, including the error path.
        undoManager.start("Change Pattern properties");
        try {
            // first update x, y
            String attrName = "x";
            String value = xField.getText().trim();
            String defaultValue = "0";
            // When identicalLength reports the text equal to the default "0", the attribute is
            // removed rather than written. For example, x "10" is set as x="10", while x "0" drops
            // the attribute.
            boolean identical = DataTypeUtilities.identicalLength(value, defaultValue);
            if (!identical) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            value = yField.getText().trim();
            defaultValue = "0";
            identical = DataTypeUtilities.identicalLength(value, defaultValue);
            if (!identical) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // width
            attrName = "width";
            value = widthField.getText().trim();
            // validateLength turns the text into a Number for the sign check. The sign is tested
            // before the default comparison, so "-5" raises the error and nothing is written for
            // width. By then x and y have already changed within the same undo step.
            Number number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            defaultValue = "0";
            identical = DataTypeUtilities.identicalLength(value, defaultValue);
            if (!identical) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                // remove it
                elt.removeAttributeNS(null, attrName);
            }

            // height
            attrName = "height";
            value = heightField.getText().trim();
            // Height follows the same order of checks as width: parse, reject negatives, then
            // write or remove the attribute against the default "0".
            number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultValue = "0";
            identical = DataTypeUtilities.identicalLength(value, defaultValue);
            if (!identical) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // patternUnits
            attrName = "patternUnits";
            // The combo item text itself is written as the attribute value, so the display strings
            // must be the SVG keywords.
            value = patternUnitsCombo.getSelectedItem().toString().trim();
            if (!value.equalsIgnoreCase("objectBoundingBox")) {
                // objectBoundingBox is the default
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // patternContentUnits
            attrName = "patternContentUnits";
            value = contentUnitsCombo.getSelectedItem().toString().trim();
            if (!value.equalsIgnoreCase("userSpaceOnUse")) {
                // userSpaceOnUse is the default
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // id
            String newId = idField.getText();
            // The id text goes to updateReferenceElement untrimmed, and only after every other
            // attribute has been handled.
            updateReferenceElement(newId);

        } catch (Exception ex) {
            // Any exception in the block, whether from validateLength, the negative checks or the
            // DOM calls, ends up here and its message is shown in a Value Error dialog. The return
            // still runs the finally block.
            String msg = ex.getMessage();
            JOptionPane.showMessageDialog(this, msg, "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            undoManager.end();
            // editing must be cleared before the refresh below, or refreshProperties would return
            // early. The refresh puts the DOM's values back, so rejected text such as a negative
            // width is replaced by the element's stored value.
            editing = false;
            
            // resync the fields with the DOM
            refreshProperties();
        }

    }
    
    /**
     * With a canvas, updateDOM covers the id along with every other field. Without one, only the
     * id is passed on, because updateDOM takes its undo manager from the canvas.
     */
    public void updateVectorCanvas() {
        // update id
        String newId = idField.getText();
        if (canvas != null) {
            updateDOM();
        } else {
            updateReferenceElement(newId);
        }

        // Nothing is redrawn without a canvas. With one, the selection is refreshed and then the
        // view.
        if (canvas != null) {
            canvas.refreshSelection();
            canvas.refresh();
        }
    }
    
    /**
     * Hands the id change and the current element to the shared helper in the gradient package.
     * This protected method is the single point every id update in this class goes through.
     */
    protected void updateReferenceElement(String newId) {
        SVGGradientUtilities.updateReferenceElement(element, newId);
    }
    
}
