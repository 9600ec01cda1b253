/*
 * Edits the x, y and z attributes of an SVG fePointLight element through three text fields.
 * refreshProperties loads the element's base values into the fields. Pressing Enter in any field
 * calls fieldActionPerformed, which validates and writes all three coordinates inside one undo
 * group and then reloads the form. The editing and refreshing flags stop each direction from
 * re-entering the other, as in the other filter primitive editors.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEPointLightElement;

public class FEPointLightProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;
    /**
     * Empty panel that only takes up spare vertical space.
     */
    private JPanel fillerPane;
    /**
     * Light position coordinates, edited as plain numbers.
     */
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField zField;

    public FEPointLightProperty() {
        initComponents();
        initEventHandler();
    }

    /**
     * Labels fill column 0 in rows 0 to 2 and the fields fill column 1. yField alone carries a
     * weightx, which is enough to stretch the whole field column. The filler in row 3 takes the
     * spare height.
     */
    private void initComponents() {
        JLabel xLabel = new JLabel();
        JLabel yLabel = new JLabel();
        JLabel zLabel = new JLabel();
        xField = new JTextField();
        yField = new JTextField();
        zField = new JTextField();
        fillerPane = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        xLabel.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints ();
        // xLabel uses the default RELATIVE placement and lands at column 0, row 0 because it is
        // the first component added.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(xLabel, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(yLabel, gridBagConstraints);

        zLabel.setText("z");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(zLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(xField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(zField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }

    /**
     * Enter in any of the three fields rewrites all three attributes.
     */
    private void initEventHandler() {
        ActionListener fieldActionHandler = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        zField.addActionListener(fieldActionHandler);
    }

    /**
     * Refresh fePointLight properties to match SVG properties
     */
    public void refreshProperties() {
        // Nothing to show until an element has been assigned.
        if (element == null) {
            return;
        }
        // Skipped while fieldActionPerformed is writing. That method refreshes itself once editing
        // is cleared.
        if (editing) {
            return;
        }

        refreshing = true;
        try {
            SVGFEPointLightElement elt = (SVGFEPointLightElement) element;
            // Float.toString means a z of 10 shows as 10.0 after each refresh.
            float value = elt.getX().getBaseVal();
            xField.setText(Float.toString(value)); 
            value = elt.getY().getBaseVal();
            yField.setText(Float.toString(value));
            value = elt.getZ().getBaseVal();
            zField.setText(Float.toString(value));
        } finally {
            // In finally so that a failed cast or read cannot leave edits blocked.
            refreshing = false;
        }
    }

    /**
     * Writes x, y and z in that order. Each must pass validateNumber, and a value identicalLength
     * finds equal to 0 is removed so the default applies. An exception stops at that coordinate
     * and leaves earlier coordinates written; the message is shown, and the finally block closes
     * the undo group and reloads the fields from the DOM.
     */
    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing) {
            return;
        }

        SVGFEPointLightElement elt = (SVGFEPointLightElement) element;

        // Raised before any change, so refresh calls made during the writes do nothing.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The three attribute changes form one undo step. end() in finally closes it on every exit
        // path.
        undoManager.start("Change fePointLight properties");

        try {
            String attrName;
            String text;
            String defaultStr;
            Number number;

            attrName = "x";
            text = xField.getText().trim();
            // Only a thrown exception matters here. The returned number is not used, and the text
            // is written as typed.
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            attrName = "y";
            text = yField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            attrName = "z";
            text = zField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // finally still runs after this return, closing the undo group and reloading the
            // rejected field.
            return;
        } finally {
            undoManager.end();
            editing = false;
            // Must follow clearing editing, or refreshProperties would return without reloading.
            refreshProperties();
        }
    }
}
