/*
 * Edits one feBlend filter primitive in a form: its subregion x, y, width and height, the result
 * name, the two inputs and the blend mode. refreshProperties copies the element's base values into
 * the fields. updateDOM writes all fields back as attributes inside one undo group, then calls
 * refreshProperties to show what the document now holds. The editing and refreshing flags keep
 * these two from triggering each other. A refresh while an update runs is skipped, and listener
 * events fired by filling the fields during a refresh do not write back.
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

import org.w3c.dom.svg.SVGFEBlendElement;
import org.w3c.dom.svg.SVGLength;

public class FEBlendProperty extends AbstractFilterPrimitiveProperty {
    /**
     * True only during updateDOM. While it is set, refreshProperties returns at once, so fields
     * the user typed are not overwritten in the middle of an update.
     */
    private boolean editing = false;
    /**
     * True only while refreshProperties fills the fields. updateDOM checks it because
     * setSelectedItem on a combo fires its item listener, which would otherwise write a
     * half-filled form back to the element.
     */
    private boolean refreshing = false;

    private JPanel fillerPane;
    protected JTextField hField;
    private JComboBox in2Combo;
    private JComboBox inCombo;
    private JPanel jPanel1;
    private JComboBox modeCombo;
    protected JTextField resultField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /** Creates new form FEBlendProperty */
    public FEBlendProperty() {
        // Components must exist before listeners are attached to them.
        initComponents();
        initEventHandler();
    }

    /**
     * Lays out a two-column grid, with labels right-aligned in column 0 and fields in column 1 for
     * rows 0 to 5. A titled Blend panel spans both columns in row 6, and an empty panel in row 7
     * takes all extra height so the rows stay packed at the top.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        JLabel jLabel1 = new JLabel();
        xField = new JTextField();
        JLabel jLabel2 = new JLabel();
        yField = new JTextField();
        JLabel jLabel3 = new JLabel();
        wField = new JTextField();
        JLabel jLabel4 = new JLabel();
        hField = new JTextField();
        JLabel jLabel6 = new JLabel();
        inCombo = new JComboBox();
        JLabel jLabel5 = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel jLabel7 = new JLabel();
        JLabel jLabel8 = new JLabel();
        in2Combo = new JComboBox();
        modeCombo = new JComboBox();
        fillerPane = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        jLabel1.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        jLabel2.setText("y");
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
        add(yField, gridBagConstraints);

        jLabel3.setText("width");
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
        add(wField, gridBagConstraints);

        jLabel4.setText("height");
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
        add(hField, gridBagConstraints);

        jLabel6.setText("in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel6, gridBagConstraints);

        inCombo.setEditable(true);
        // Editable, so besides the listed standard inputs the user can type the result name of
        // another primitive.
        inCombo.setModel(new DefaultComboBoxModel(new String[]{"SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(inCombo, gridBagConstraints);

        jLabel5.setText("result");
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
        add(resultField, gridBagConstraints);

        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Blend"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        jPanel1.setLayout(new GridBagLayout());

        jLabel7.setText("in2");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        jPanel1.add(jLabel7, gridBagConstraints);

        jLabel8.setText("mode");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel8, gridBagConstraints);

        in2Combo.setEditable(true);
        in2Combo.setModel(new DefaultComboBoxModel(new String[]{"SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(in2Combo, gridBagConstraints);

        // Not editable: only the five listed modes can be chosen.
        modeCombo.setModel(new DefaultComboBoxModel(new String[]{"normal", "multiply", "screen", "darken", "lighten"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(modeCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Text fields write back on Enter, through their action event, and combos on a new selection.
     * Both paths go through updateDOM, which saves every field, not only the changed one.
     */
    private void initEventHandler() {
        // handle all text fields
        ActionListener fieldActionHandler = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateDOM();
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        resultField.addActionListener(fieldActionHandler);
        
        // handle all combo boxes
        ItemListener itemListenerHandler = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // ignore item deselection, otherwise we get double update
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                // A selection change fires DESELECTED for the old item and then SELECTED for the
                // new one, so only the second triggers a write.
                updateDOM();
            }
        };
        inCombo.addItemListener(itemListenerHandler);
        in2Combo.addItemListener(itemListenerHandler);
        modeCombo.addItemListener(itemListenerHandler);
    }

    @Override
    public void refreshProperties() {
        // With no element set there is nothing to show; setSVGElement sets the element before
        // calling this.
        if (element == null) {
            return;
        }
        if (editing) {
            return;
        }

        // The try/finally clears the flag even if a cast or read fails, so later edits are not
        // ignored.
        refreshing = true;
        try {
            SVGFEBlendElement elt = (SVGFEBlendElement) element;

            // Base values are shown, not animated ones, and each length is given as text with its
            // unit by getValueAsString.
            SVGLength length = elt.getX().getBaseVal();
            xField.setText(length.getValueAsString());

            length = elt.getY().getBaseVal();
            yField.setText(length.getValueAsString());

            length = elt.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());

            length = elt.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());

            String value = elt.getResult().getBaseVal();
            resultField.setText(value);

            // An editable combo accepts a value that is not in its list, so a reference to another
            // primitive's result shows as it is stored.
            value = elt.getIn1().getBaseVal();
            inCombo.setSelectedItem(value);

            value = elt.getIn2().getBaseVal();
            in2Combo.setSelectedItem(value);

            // mode
            value = elt.getAttributeNS(null, "mode");
            // Matched without regard to case: mode="Multiply" selects index 1, "multiply". With no
            // mode attribute the DOM gives an empty string, nothing matches, and the combo keeps
            // its current selection.
            for (int i=0; i < modeCombo.getItemCount(); i++) {
                String item = modeCombo.getItemAt(i).toString();
                if (value.equalsIgnoreCase(item)) {
                    modeCombo.setSelectedIndex(i);
                }
            }
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element, trimmed, in the order x, y, width, height, result, in,
     * in2, mode. The first failure stops the rest, while earlier writes stay in place.
     */
    private void updateDOM() {
        if (refreshing) {
            return;
        }
        
        SVGFEBlendElement elt = (SVGFEBlendElement) element;
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // start here and end in finally bracket the writes, so one undo step reverts the whole
        // form.
        undoManager.start("Change feBlend properties");

        try {
            String attrName ="x";
            String value = xField.getText().trim();
            String defaultStr = "0%";
            // A value that identicalLength finds equal to the default drops the attribute so the
            // default applies. Example: x typed as 0% is removed, while x typed as 10 is written
            // as x="10".
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else { // remove, default state
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="y";
            value = yField.getText().trim();
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else { // remove, default state
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="width";
            value = wField.getText().trim();
            // validateLength fails on text that is not a length, and a negative number throws
            // here; either lands in the catch. Example: width -5 leaves x and y already written
            // and shows "A negative width value is an error.", and height, result, in, in2 and
            // mode are not written.
            Number number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else { // remove, default state
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="height";
            value = hField.getText().trim();
            number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else { // remove, default state
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="result";
            value = resultField.getText().trim();
            // An empty result name removes the attribute.
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="in";
            // Reads the combo's current item, which for an editable combo is the typed or chosen
            // text. A blank entry removes the attribute.
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="in2";
            value = in2Combo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName ="mode";
            value = modeCombo.getSelectedItem().toString().trim();
            // Mode is always written, even when it is normal.
            elt.setAttributeNS(null, attrName, value);            
        } catch (Exception ex) {
            // Any failure, whether a parse error or one of the range checks above, is reported
            // with its message in a modal dialog.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The return still passes through finally, so the undo group is closed and the form is
            // refreshed from the document, replacing the rejected text with the stored value.
            return; // must not continue
        } finally {
            undoManager.end();
            // document should have changed, lets refresh property value
            editing = false;
            // Cleared before refreshing, since refreshProperties returns early while editing is
            // true.
            refreshProperties();
        }
    }
}
