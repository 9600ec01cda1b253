/*
 * Edits one transfer-function child of an SVG component-transfer filter through a form with a type
 * combo and six text fields: tableValues, slope, intercept, amplitude, exponent and offset.
 * refreshProperties copies the element's values into the widgets. Pressing Enter in a field or
 * picking a type calls updateDOM, which writes every widget back to the element inside one undo
 * step and then reloads the form. Two flags keep the directions apart: refreshing stops widget
 * events raised during a reload from writing back, and editing stops a reload from running while a
 * write is under way.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGComponentTransferFunctionElement;

/**
 * The element and canvas fields used below are inherited from AbstractFilterPrimitiveProperty.
 * element must be an SVGComponentTransferFunctionElement, because both refreshProperties and
 * updateDOM cast it without checking.
 */
public class FEComponentTransferFunctionProperty extends AbstractFilterPrimitiveProperty {
    /**
     * True while updateDOM is writing. refreshProperties returns at once while it is set, so the
     * form is not reloaded halfway through a write.
     */
    private boolean editing = false;
    /**
     * True while refreshProperties is filling the widgets. updateDOM returns at once while it is
     * set, because setting the combo selection fires an item event that would otherwise write a
     * half-loaded form back to the element.
     */
    private boolean refreshing = false;
    protected JTextField amplitudeField;
    protected JTextField exponentField;
    private JPanel fillerPane;
    protected JTextField interceptField;
    private JTextField offsetField;
    protected JTextField slopeField;
    protected JTextField tableField;
    private JComboBox typeCombo;

    /**
     * The widgets must exist before listeners can be attached to them, so initComponents has to
     * run first.
     */
    public FEComponentTransferFunctionProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        typeCombo = new JComboBox<>();
        JLabel jLabel2 = new JLabel();
        tableField = new JTextField();
        JLabel jLabel3 = new JLabel();
        slopeField = new JTextField();
        JLabel jLabel4 = new JLabel();
        interceptField = new JTextField();
        JLabel jLabel6 = new JLabel();
        amplitudeField = new JTextField();
        JLabel jLabel5 = new JLabel();
        exponentField = new JTextField();
        JLabel jLabel7 = new JLabel();
        offsetField = new JTextField();
        fillerPane = new JPanel();

        // Lays out two columns: right-aligned labels in column 0 and stretching editors in column
        // 1. There is a 6-pixel outer border, and 6-pixel gaps between rows and after each label.
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        jLabel1.setText("type");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(jLabel1, gridBagConstraints);

        // refreshProperties matches the element's type attribute against these five strings
        // ignoring case, and updateDOM writes the selected string back unchanged.
        typeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "identity", "table", "discrete", "linear", "gamma" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(typeCombo, gridBagConstraints);

        jLabel2.setText("table");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(tableField, gridBagConstraints);

        jLabel3.setText("slope");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(slopeField, gridBagConstraints);

        jLabel4.setText("intercept");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(interceptField, gridBagConstraints);

        jLabel6.setText("amplitude");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Only this cell sets weightx. GridBagLayout gives a column the largest weight of its
        // cells, so the whole editor column takes any extra width.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(amplitudeField, gridBagConstraints);

        jLabel5.setText("exponent");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(exponentField, gridBagConstraints);

        jLabel7.setText("offset");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel7, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(offsetField, gridBagConstraints);

        // This empty panel spans both columns and has weighty 1, so it takes all spare height and
        // keeps the rows packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

    }

    private void initEventHandler() {
        // One handler is shared by all six fields, so Enter in any of them rewrites every
        // attribute, not only the one that was edited.
        ActionListener fieldActionHandler = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateDOM();
                }
            };
        tableField.addActionListener(fieldActionHandler);
        slopeField.addActionListener(fieldActionHandler);
        interceptField.addActionListener(fieldActionHandler);
        amplitudeField.addActionListener(fieldActionHandler);
        exponentField.addActionListener(fieldActionHandler);
        offsetField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    // A combo change fires DESELECTED for the old item and SELECTED for the new
                    // one. Ignoring DESELECTED gives exactly one update per change.
                    if (evt.getStateChange() == ItemEvent.DESELECTED) {
                        return;
                    }
                    updateDOM();
                }
            };
        typeCombo.addItemListener(itemListenerHandler);

    }

    public void refreshProperties() {
        // Does nothing until an element has been assigned.
        if (element == null) {
            return;
        }

        // Skipped while updateDOM is writing. updateDOM calls this method itself once it finishes.
        if (editing) {
            return;
        }

        // The finally block clears the flag even if a read throws, so later user edits are not
        // ignored.
        refreshing = true;
        try {
            SVGComponentTransferFunctionElement elt = (SVGComponentTransferFunctionElement) element;

            // The loop selects the item that matches ignoring case; for example, "Gamma" selects
            // index 4. A value that matches no item, such as an empty one, leaves the current
            // selection unchanged.
            String value = elt.getAttributeNS(null, "type");
            for (int i = 0; i < typeCombo.getItemCount(); i++) {
                String item = typeCombo.getItemAt(i).toString();
                if (value.equalsIgnoreCase(item)) {
                    typeCombo.setSelectedIndex(i);
                }
            }

            value = elt.getAttributeNS(null, "tableValues");
            // tableValues is shown as raw text with surrounding whitespace trimmed.
            tableField.setText(value.trim());

            // Numeric attributes are read through their base values and printed with
            // Float.toString, so a stored 1 is shown as "1.0".
            float baseVal = elt.getSlope().getBaseVal();
            slopeField.setText(Float.toString(baseVal));

            baseVal = elt.getIntercept().getBaseVal();
            interceptField.setText(Float.toString(baseVal));

            baseVal = elt.getAmplitude().getBaseVal();
            amplitudeField.setText(Float.toString(baseVal));

            baseVal = elt.getExponent().getBaseVal();
            exponentField.setText(Float.toString(baseVal));

            baseVal = elt.getOffset().getBaseVal();
            offsetField.setText(Float.toString(baseVal));

        } finally {
            refreshing = false;
        }
    }

    private void updateDOM() {
        // Ignores widget events raised by refreshProperties itself.
        if (refreshing) {
            return;
        }

        SVGComponentTransferFunctionElement elt = (SVGComponentTransferFunctionElement) element;

        // editing is set before the undo step opens, so any reload attempted during the writes
        // below is skipped.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every attribute change below is grouped into one undo step. The finally block closes
        // that step even when an error occurs.
        undoManager.start("Change feComponentTransferFunction properties");
        try {
            String attrName = "type";
            String value = typeCombo.getSelectedItem().toString().trim();
            elt.setAttributeNS(null, attrName, value);

            attrName = "tableValues";
            // An empty table field removes tableValues. Otherwise the text must pass
            // validateNumberList before it is written.
            value = tableField.getText().trim();
            if (value.length() > 0) {
                DataTypeUtilities.validateNumberList(value);
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "slope";
            value = slopeField.getText().trim();
            // If validateNumber throws, the attributes after this one are not touched and the
            // catch block shows the message.
            Number number = DataTypeUtilities.validateNumber(value);
            String defaultStr = "1";
            // When identicalLength finds that the text matches the default, the attribute is
            // removed so the default stays implicit. Otherwise the trimmed text is stored exactly
            // as typed.
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "intercept";
            value = interceptField.getText().trim();
            number = DataTypeUtilities.validateNumber(value);
            // The default differs per attribute: "1" for slope, amplitude and exponent, and "0"
            // for intercept and offset.
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "amplitude";
            value = amplitudeField.getText().trim();
            number = DataTypeUtilities.validateNumber(value);
            defaultStr = "1";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "exponent";
            value = exponentField.getText().trim();
            number = DataTypeUtilities.validateNumber(value);
            defaultStr = "1";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "offset";
            value = offsetField.getText().trim();
            number = DataTypeUtilities.validateNumber(value);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

        } catch (Exception ex) {
            // If a step fails partway, the attributes already set in this call stay in place,
            // inside the undo step opened above.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The order matters: close the undo step, clear editing, then reload. The form then
            // shows what the element actually holds, and any rejected text is replaced.
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }
}
