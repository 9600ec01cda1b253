/*
 * Shows and edits the geometry attributes of an SVG rect element (x, y, width, height, rx, ry)
 * through six text fields laid out as a label/field grid. refreshProperties copies each attribute
 * from the inherited element into its field. Pressing Enter in any field runs
 * fieldActionPerformed, which validates and writes all six fields back inside one undo group named
 * "Change Rectangle attributes". The editing flag links the two paths: it is set while attributes
 * are written so that refreshProperties leaves the fields alone, and it is cleared before the
 * error path reloads them. The constructor must build the components before it attaches the
 * listeners.
 */
package renmevan.sketsa.windows.properties.geometry;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGRectElement;

public class RectangleGeometryProperties extends ElementGeometryProperties {
    /**
     * True only while fieldActionPerformed is writing attributes; while it is set,
     * refreshProperties returns at once, so the user's typed values are not replaced partway
     * through an edit.
     */
    private boolean editing;

    private JPanel attributePane;
    private JTextField hField;
    private JTextField rxField;
    private JTextField ryField;
    private JTextField wField;
    private JTextField xField;
    private JTextField yField;

    /**
     * Order matters: initCustomComponents registers listeners on the fields that initComponents
     * creates, so calling it first would find the fields still null.
     */
    public RectangleGeometryProperties() {
        super();
        initComponents();
        initCustomComponents();
        editing = false;
    }
    /**
     * Builds a two-column GridBagLayout with labels in column 0 and fields in column 1, in rows 0
     * to 5 in the order x, y, w, h, rx, ry. The panel is added at NORTH of a BorderLayout, so it
     * keeps its preferred height instead of stretching vertically.
     */
    private void initComponents() {

        attributePane = new JPanel();
        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        JLabel wLabel = new JLabel();
        JLabel hLabel = new JLabel();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        JLabel rxLabel = new JLabel();
        rxField = new JTextField();
        JLabel ryLabel = new JLabel();
        ryField = new JTextField();

        setLayout(new BorderLayout());

        attributePane.setLayout(new GridBagLayout());

        xLabel.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // A right inset of 6 separates each label from its field. Later rows also add a top inset
        // of 6 as row spacing, while row 0 has none.
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        attributePane.add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Only this field sets weightx, and that is enough for GridBagLayout to give column 1 all
        // extra horizontal space, so every field in that column widens with the panel.
        gridBagConstraints.weightx = 1.0;
        attributePane.add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        attributePane.add(yLabel, gridBagConstraints);

        wLabel.setText("w");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        attributePane.add(wLabel, gridBagConstraints);

        hLabel.setText("h");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        attributePane.add(hLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        attributePane.add(yField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        attributePane.add(wField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        attributePane.add(hField, gridBagConstraints);

        rxLabel.setText("rx");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        attributePane.add(rxLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        attributePane.add(rxField, gridBagConstraints);

        ryLabel.setText("ry");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        attributePane.add(ryLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        attributePane.add(ryField, gridBagConstraints);

        add(attributePane, BorderLayout.NORTH);
    }

    /**
     * One shared listener serves all six fields, so pressing Enter in any of them re-applies every
     * field, not only the one that was edited.
     */
    private void initCustomComponents() {
        ActionListener fieldActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        rxField.addActionListener(fieldActionHandler);
        ryField.addActionListener(fieldActionHandler);
    }

    @Override
    public void refreshProperties() {
        // There is nothing to show until an element is assigned. The editing check keeps the
        // fields intact while fieldActionPerformed is writing.
        if (element == null) return;
        if (editing) return;

        // Each attribute is read in its own try block, so if one read throws, only that field is
        // cleared and the others still load.
        SVGRectElement rectElement = (SVGRectElement)element;
        try {
            xField.setText(rectElement.getAttributeNS(null, "x"));
        } catch (Exception ex) { xField.setText(""); }

        try {
            yField.setText(rectElement.getAttributeNS(null, "y"));
        } catch (Exception ex) { yField.setText(""); }

        try {
            wField.setText(rectElement.getAttributeNS(null, "width"));
        } catch (Exception ex) { wField.setText(""); }

        try {
            hField.setText(rectElement.getAttributeNS(null, "height"));
        } catch (Exception ex) { hField.setText(""); }

        try {
            rxField.setText(rectElement.getAttributeNS(null, "rx"));
        } catch (Exception ex) { rxField.setText(""); }

        try {
            ryField.setText(rectElement.getAttributeNS(null, "ry"));
        } catch (Exception ex) { ryField.setText(""); }
    }

    /**
     * Writes the fields back in the order x, y, width, height, rx, ry. The first invalid value
     * throws, so attributes before it stay written while those after it keep their old values. For
     * example, width "-5" gives floatValue -5 < 0, and the MSG_NegativeWidth.Text exception is
     * caught. The fields are then reloaded from the element, which already holds the new x and y,
     * and an error dialog is shown.
     */
    private void fieldActionPerformed(ActionEvent e) {
        SVGRectElement elt = (SVGRectElement)element;
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        // This start and the end in the finally block bracket every attribute change of this call,
        // including changes made before an error, so together they form one undoable step.
        undoManager.start("Change Rectangle attributes");
        try {
            String attrName, value, defaultValue;

            attrName = "x";
            value = xField.getText().trim();
            // When identicalLength judges the trimmed text identical to "0", the attribute is
            // removed instead of written; any other text is stored as typed.
            defaultValue = "0";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            value = yField.getText().trim();
            defaultValue = "0";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "width";
            value = wField.getText().trim();
            // Unlike rx and ry, width has no empty-text branch, so its text always goes through
            // validateLength. Any exception from that call ends the whole update in the catch
            // block.
            Number number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException(bundle.getString("MSG_NegativeWidth.Text"));
            } else {
                elt.setAttributeNS(null, attrName, value);
            }

            attrName = "height";
            value = hField.getText().trim();
            number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException(bundle.getString("MSG_NegativeHeight.Text"));
            } else {
                elt.setAttributeNS(null, attrName, value);
            }

            attrName = "rx";
            value = rxField.getText().trim();
            // rx is optional: empty text removes the attribute. Otherwise the text must pass
            // validateLength and be at least 0; for example, "0" is written and "-2" aborts with
            // MSG_NegativeRX.Text.
            if (value.length() > 0) {
                number = DataTypeUtilities.validateLength(value);
                if (number.floatValue() < 0) {
                    throw new RuntimeException(bundle.getString("MSG_NegativeRX.Text"));
                } else {
                    elt.setAttributeNS(null, attrName, value);
                }
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "ry";
            value = ryField.getText().trim();
            // ry follows the same rule but is checked independently, so one radius can be set
            // while the other is removed.
            if (value.length() > 0) {
                number = DataTypeUtilities.validateLength(value);
                if (number.floatValue() < 0) {
                    throw new RuntimeException(bundle.getString("MSG_NegativeRY.Text"));
                } else {
                    elt.setAttributeNS(null, attrName, value);
                }
            } else {
                elt.removeAttributeNS(null, attrName);
            }
        } catch (Exception ex) {
            // refreshProperties() does nothing while editing is set
            editing = false;
            // Reloads the fields from the element, which now holds any attributes written before
            // the failure, so the panel shows the element's actual state rather than the rejected
            // text.
            refreshProperties();
            JOptionPane.showMessageDialog(this, ex.getMessage(), bundle.getString("MSG_Exception.Title"), JOptionPane.ERROR_MESSAGE);
        } finally {
            // end runs on success and on failure alike, so a validation error never leaves the
            // undo group open. Clearing editing here covers the success path.
            undoManager.end();
            editing = false;
        }
        // The canvas is redrawn after every attempt, including a failed one, because earlier
        // attributes may already have changed.
        if (canvas != null) canvas.refresh();
    }
}
