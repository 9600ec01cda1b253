/*
 * Shows and edits the x, y, width, height and href of an SVG use element through five text fields
 * in a label/field grid. refreshProperties reads the four geometry attributes by name and reads
 * the href through getHref().getBaseVal(). Pressing Enter in any field runs fieldActionPerformed,
 * which validates and writes all five back inside one undo group named "Change Use attributes".
 * The editing flag is shared by both paths so that a refresh during writing leaves the fields
 * untouched, and it is cleared before the error path reloads them. initComponents must run before
 * initCustomComponents, which attaches the listeners to the fields.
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

import org.w3c.dom.svg.SVGUseElement;

public class UseGeometryProperties extends ElementGeometryProperties {
    /**
     * Set only for the duration of fieldActionPerformed; while it is true, refreshProperties
     * returns without touching the fields.
     */
    private boolean editing;

    private JPanel attributePane;
    private JTextField hField;
    private JTextField hrefField;    
    private JTextField wField;
    private JTextField xField;
    private JTextField yField;

    /**
     * initCustomComponents adds listeners to the fields created by initComponents, so the two
     * calls must stay in this order.
     */
    public UseGeometryProperties() {
        super();
        
        initComponents();
        initCustomComponents();
        editing = false;
    }

    /**
     * Labels go in column 0 and fields in column 1, in rows 0 to 4 for x, y, w, h and href. The
     * panel sits at NORTH of a BorderLayout, so it keeps its preferred height.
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
        JLabel hrefLabel = new JLabel();
        hrefField = new JTextField();

        setLayout(new BorderLayout());

        attributePane.setLayout(new GridBagLayout());

        xLabel.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Labels get a 5-pixel right gap and no top gap. The fields below row 0 carry a top inset
        // of 2, which provides the row spacing.
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // This weightx makes column 1 absorb the extra width, so the fields stretch with the panel
        // while the labels keep their size.
        gridBagConstraints.weightx = 1.0;
        attributePane.add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(yLabel, gridBagConstraints);

        wLabel.setText("w");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(wLabel, gridBagConstraints);

        hLabel.setText("h");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(hLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(yField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(wField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(hField, gridBagConstraints);

        hrefLabel.setText("href");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(hrefLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        // gridwidth 2 lets the href field span into a column that no other component uses; with
        // weightx 1.0 it stretches like the x field.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(hrefField, gridBagConstraints);

        add(attributePane, BorderLayout.NORTH);
    }

    /**
     * A single listener serves all five fields: pressing Enter in any one re-validates and
     * rewrites every field.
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
        hrefField.addActionListener(fieldActionHandler);
    }

    @Override
    public void refreshProperties() {
        if (element == null) return;
        // Skips the refresh while attributes are being written, so the user's typed text survives.
        if (editing) return;

        SVGUseElement elt = (SVGUseElement)element;
        // Each read has its own try block, so a failure clears only the field it concerns.
        try {
            xField.setText(elt.getAttributeNS(null, "x"));
        } catch (Exception ex) { xField.setText(""); }

        try {
            yField.setText(elt.getAttributeNS(null, "y"));
        } catch (Exception ex) { yField.setText(""); }

        try {
            wField.setText(elt.getAttributeNS(null, "width"));
        } catch (Exception ex) { wField.setText(""); }

        try {
            hField.setText(elt.getAttributeNS(null, "height"));
        } catch (Exception ex) { hField.setText(""); }

        try {
            // The href comes from the base value of the element's animated href rather than from
            // getAttributeNS.
            hrefField.setText(elt.getHref().getBaseVal());
        } catch (Exception ex) { hrefField.setText(""); }
    }

    /**
     * Writes x, y, width, height, then href. The first failure throws and skips everything after
     * it, while earlier attributes stay written within the undo group. For example, empty href
     * text lets the four geometry attributes through and then throws MSG_HREFRequired.Text, so the
     * dialog appears after x through height have already been applied.
     */
    private void fieldActionPerformed(ActionEvent evt) {
        SVGUseElement elt = (SVGUseElement)element;
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();

        // The start here and the end in the finally block group every change made by this call
        // into one undo step, even when the call fails partway.
        undoManager.start("Change Use attributes");
        try {
            String attrName, value, defaultValue;

            attrName = "x";
            value = xField.getText().trim();
            // When identicalLength judges the trimmed text identical to "0", the attribute is
            // removed rather than written.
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
            // Width and height are optional here: empty text removes the attribute. Otherwise the
            // value must pass validateLength and be at least 0; for example, "0" is written but
            // "-1" aborts with MSG_NegativeWidth.Text.
            if (value.length() > 0) {
                Number number = DataTypeUtilities.validateLength(value);
                if (number.floatValue() < 0) {
                    throw new RuntimeException(bundle.getString("MSG_NegativeWidth.Text"));
                } else {
                    elt.setAttributeNS(null, attrName, value);
                }
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "height";
            value = hField.getText().trim();
            if (value.length() > 0) {
                Number number = DataTypeUtilities.validateLength(value);
                if (number.floatValue() < 0) {
                    throw new RuntimeException(bundle.getString("MSG_NegativeHeight.Text"));
                } else {
                    elt.setAttributeNS(null, attrName, value);
                }
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // The href is written in the XLink namespace under the qualified name xlink:href.
            // Empty text is rejected with an error rather than removing the attribute.
            String xlinkNS = "http://www.w3.org/1999/xlink";
            value = hrefField.getText().trim();
            if (value.length() > 0) {
                elt.setAttributeNS(xlinkNS, "xlink:href", value);
            } else {
                throw new RuntimeException(bundle.getString("MSG_HREFRequired.Text"));
            }
        } catch (Exception ex) {
            // refreshProperties() does nothing while editing is set
            editing = false;
            // Reloads the fields from the element, which now reflects any attributes written
            // before the failure.
            refreshProperties();
            JOptionPane.showMessageDialog(this,
                    ex.getMessage(),
                    bundle.getString("MSG_Exception.Title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closes the undo group whether or not an exception occurred, and clears editing on
            // the success path.
            undoManager.end();
            editing = false;
        }
        // Redraws after every attempt, because a failed update may still have changed some
        // attributes.
        if (canvas != null) canvas.refresh();

    }
}
