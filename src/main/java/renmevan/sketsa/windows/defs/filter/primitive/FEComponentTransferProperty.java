/*
 * Edits the attributes of an SVG feComponentTransfer filter primitive through a form: text fields
 * for x, y, width, height and result, plus an editable combo for in. refreshProperties loads the
 * element's base values into the widgets. Pressing Enter in a field or choosing a new combo item
 * calls updateDOM, which writes all six attributes back within one undo step, shows any error in a
 * dialog, and then reloads the form. The refreshing and editing flags stop each direction from
 * triggering the other.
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

import org.w3c.dom.svg.SVGFEComponentTransferElement;
import org.w3c.dom.svg.SVGLength;

/**
 * element and canvas are inherited from AbstractFilterPrimitiveProperty. element must be an
 * SVGFEComponentTransferElement, because both methods cast it.
 */
public class FEComponentTransferProperty extends AbstractFilterPrimitiveProperty {
    /**
     * Set during updateDOM so that refreshProperties skips any reload until the write is finished.
     */
    private boolean editing = false;
    /**
     * Set during refreshProperties so that the item event fired by inCombo.setSelectedItem does
     * not run updateDOM on a partly filled form.
     */
    private boolean refreshing = false;
    private JPanel fillerPane;
    protected JTextField hField;
    private JComboBox inCombo;
    protected JTextField resultField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /**
     * initComponents must create the widgets before initEventHandler attaches listeners to them.
     */
    public FEComponentTransferProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        xField = new JTextField();
        JLabel jLabel2 = new JLabel();
        yField = new JTextField();
        JLabel jLabel3 = new JLabel();
        wField = new JTextField();
        JLabel jLabel4 = new JLabel();
        hField = new JTextField();
        JLabel jLabel6 = new JLabel();
        inCombo = new JComboBox<>();
        JLabel jLabel5 = new JLabel();
        resultField = new JTextField();
        fillerPane = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        jLabel1.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(jLabel1, gridBagConstraints);

        // With no gridx or gridy set, both default to RELATIVE, so this field lands in column 1,
        // row 0, to the right of the x label. Its weightx of 1 makes the editor column take spare
        // width.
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

        // The combo is editable, so in can hold any typed name, not only the six listed inputs.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel<>(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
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

        // Spare height goes to this filler row, which keeps the form pinned to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

    }

    private void initEventHandler() {
        // Enter in any of the five fields rewrites all six attributes.
        ActionListener fieldActionHandler = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    updateDOM();
                }
            };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        resultField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    // Skipping the DESELECTED half of a change means one update per selection
                    // change.
                    if (evt.getStateChange() == ItemEvent.DESELECTED) {
                        return;
                    }
                    updateDOM();
                }
            };
        inCombo.addItemListener(itemListenerHandler);

    }

    public void refreshProperties() {
        if (element == null) {
            return;
        }

        // Skipped while updateDOM runs. updateDOM calls this method again from its finally block.
        if (editing) {
            return;
        }

        refreshing = true;
        try {
            SVGFEComponentTransferElement elt = (SVGFEComponentTransferElement) element;

            // Lengths are shown with getValueAsString, which keeps their unit text, such as a
            // percent sign.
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

            value = elt.getIn1().getBaseVal();
            // On an editable combo, setSelectedItem shows the value even when it is not in the
            // list.
            inCombo.setSelectedItem(value);
        } finally {
            // Cleared in finally, so a failed read does not leave user edits blocked.
            refreshing = false;
        }
    }

    private void updateDOM() {
        if (refreshing) {
            return;
        }
        SVGFEComponentTransferElement elt = (SVGFEComponentTransferElement) element;

        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every attribute write below is grouped into one undo step. The finally block closes it
        // even after an error.
        undoManager.start("Change feComponentTransfer properties");
        try {
            String defaultStr;
            String attrName = "x";
            String value = xField.getText().trim();
            // x and y are written without validation. Text that identicalLength finds identical to
            // "0%" removes the attribute instead of writing it.
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            value = yField.getText().trim();
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "width";
            value = wField.getText().trim();
            // width must parse as a length and must not be negative. A negative value throws, the
            // catch shows its message, and height, result and in are then left unwritten.
            Number number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            // The default for width and height is "100%". Text matching it removes the attribute,
            // so the default stays implicit.
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "height";
            value = hField.getText().trim();
            // height follows the same rule as width. If it is rejected, result and in keep their
            // previous DOM values.
            number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(value, defaultStr)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "result";
            value = resultField.getText().trim();
            // An empty result or in field removes that attribute instead of writing an empty
            // value.
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "in";
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

        } catch (Exception ex) {
            // Any failure is shown in a dialog. Attributes already written in this call stay,
            // inside the open undo step.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Close the undo step, clear editing, then reload, so the form matches what the
            // element now holds and discards rejected text.
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }
}
