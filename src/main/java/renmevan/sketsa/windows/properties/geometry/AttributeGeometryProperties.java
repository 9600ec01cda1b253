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

/**
 * Geometry panel with one text field per attribute, showing the attribute's raw text. Enter in any
 * field checks every field first and then writes them all as one undo step, so a refused value
 * changes nothing. Coordinates (no negative message) are removed when empty or equal to 0; other
 * lengths must not be negative; "points" must be a list of coordinate pairs.
 */
abstract class AttributeGeometryProperties extends ElementGeometryProperties {
    private final String undoName;
    private final String[] names;
    private final String[] negativeKeys;
    /**
     * Parallel to names and negativeKeys; the three arrays must have the same length.
     */
    private final JTextField[] fields;
    /** Set while writing, so the DOM events of the edit do not reload the fields. */
    private boolean editing;

    /**
     * @param undoName name of the undo step
     * @param names the attribute names, one field each, in this order
     * @param negativeKeys per attribute the bundle key of the "negative" message, or null for a
     *        coordinate
     */
    AttributeGeometryProperties(String undoName, String[] names, String[] negativeKeys) {
        this.undoName = undoName;
        this.names = names;
        this.negativeKeys = negativeKeys;
        fields = new JTextField[names.length];

        ActionListener fieldActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed();
            }
        };
        JPanel attributePane = new JPanel(new GridBagLayout());
        for (int i = 0; i < names.length; i++) {
            JLabel label = new JLabel(names[i]);
            // One column: a long value (points) must not widen the panel beyond the window.
            fields[i] = new JTextField(1);
            label.setLabelFor(fields[i]);
            fields[i].addActionListener(fieldActionHandler);

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridy = i;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            // Six pixels above every row but the first.
            gridBagConstraints.insets = new Insets(i == 0 ? 0 : 6, 0, 0, 6);
            attributePane.add(label, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(i == 0 ? 0 : 6, 0, 0, 0);
            attributePane.add(fields[i], gridBagConstraints);
        }
        setLayout(new BorderLayout());
        add(attributePane, BorderLayout.NORTH);
    }

    @Override
    public void refreshProperties() {
        // Skipped while writing, so the fields keep the entered text until the edit finishes.
        if (element == null || editing) return;
        for (int i = 0; i < names.length; i++) {
            // An absent attribute reads as an empty string.
            fields[i].setText(element.getAttributeNS(null, names[i]));
        }
    }

    private void fieldActionPerformed() {
        if (element == null || canvas == null) return;
        String[] values = new String[names.length];
        String error = null;

        // Set before the undo step opens, so the DOM events of the writes below do not reload the
        // fields.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start(undoName);
        try {
            // Every value is checked before any is written; the first refusal jumps to catch with
            // nothing changed.
            for (int i = 0; i < names.length; i++) {
                values[i] = fields[i].getText().trim();
                check(i, values[i]);
            }
            for (int i = 0; i < names.length; i++) {
                // Coordinate means no negative message and not a point list.
                boolean coordinate = negativeKeys[i] == null && !names[i].equals("points");
                // A coordinate equal to 0 is removed instead of written.
                if (coordinate && DataTypeUtilities.identicalLength(values[i], "0")) {
                    element.removeAttributeNS(null, names[i]);
                } else {
                    element.setAttributeNS(null, names[i], values[i]);
                }
            }
        } catch (Exception ex) {
            error = ex.getMessage();
        } finally {
            // Closes the undo step even when a check threw.
            undoManager.end();
            editing = false;
        }
        if (error != null) {
            // Shows what the element really holds instead of the refused text.
            refreshProperties();
            JOptionPane.showMessageDialog(this, error, bundle.getString("MSG_Exception.Title"),
                    JOptionPane.ERROR_MESSAGE);
        }
        // Runs after a refusal too, so the canvas always matches the element.
        canvas.refresh();
    }

    /** Throws with a user message when the text is not acceptable for attribute i. */
    private void check(int i, String value) throws Exception {
        if (names[i].equals("points")) {
            // Values must come in x,y pairs: "0,0 10,5" gives 4 numbers and passes; "0,0 10" gives
            // 3 and is refused.
            int count = DataTypeUtilities.validateNumberList(value).length;
            if (count == 0 || count % 2 != 0) {
                throw new IllegalArgumentException(bundle.getString("MSG_InvalidPoints.Text"));
            }
        } else if (negativeKeys[i] == null) {
            // An empty coordinate is allowed and never validated.
            if (value.length() > 0) DataTypeUtilities.validateLength(value);
        } else if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
            throw new IllegalArgumentException(bundle.getString(negativeKeys[i]));
        }
    }
}
