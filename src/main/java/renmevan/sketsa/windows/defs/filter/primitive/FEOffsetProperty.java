/*
 * Edits the attributes of an SVG feOffset filter primitive through a Swing form. refreshProperties
 * copies the element's base values into the text fields and the editable input combo. Pressing
 * Enter in a field, or choosing an input, calls updateDOM. updateDOM writes every field back as
 * attributes inside one undo group and then reloads the form. The editing and refreshing flags
 * keep the two directions from setting each other off: widget changes made during a refresh never
 * write back, and refresh calls that arrive during a write are ignored.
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

import org.w3c.dom.svg.SVGFEOffsetElement;
import org.w3c.dom.svg.SVGLength;

public class FEOffsetProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;

    private JTextField dxField;
    private JTextField dyField;
    private JPanel fillerPane;
    /**
     * x, y, width and height are edited as length strings, so units typed by the user are written
     * as entered.
     */
    protected JTextField hField;
    /**
     * Editable, so besides the listed input keywords the user can type any other name, such as the
     * result name of an earlier primitive.
     */
    private JComboBox inCombo;
    /**
     * Titled group holding the dx and dy fields, placed as one block below the result row.
     */
    private JPanel offsetPanel;
    protected JTextField resultField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /** Creates new form FEOffsetProperty */
    public FEOffsetProperty() {
         initComponents();
         initEventHandler();
    }

    /**
     * Builds a two-column GridBag form. Labels sit in column 0 and inputs in column 1 for rows 0
     * to 5 (x, y, width, height, in, result). The Offset panel with dx and dy fills row 6 across
     * both columns, and an empty filler takes row 7.
     */
    private void initComponents() {
        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JLabel widthLabel = new JLabel();
        wField = new JTextField();
        JLabel heightLabel = new JLabel();
        hField = new JTextField();
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        offsetPanel = new JPanel();
        JLabel dxLabel = new JLabel();
        dxField = new JTextField();
        JLabel dyLabel = new JLabel();
        dyField = new JTextField();
        fillerPane = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        xLabel.setText("x");
        // No gridx or gridy is set here, so the RELATIVE defaults put xLabel at column 0, row 0
        // and xField right after it in column 1. The weightx of 1.0 on xField lets column 1 take
        // all spare width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(yLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);

        widthLabel.setText("width");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(widthLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(wField, gridBagConstraints);

        heightLabel.setText("height");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(heightLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(hField, gridBagConstraints);

        inLabel.setText("in");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(inLabel, gridBagConstraints);

        // Editable so a custom input name can be typed. The six entries only seed the drop-down
        // list.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(inCombo, gridBagConstraints);

        resultLabel.setText("result");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(resultLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(resultField, gridBagConstraints);

        offsetPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Offset"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        offsetPanel.setLayout(new GridBagLayout());

        dxLabel.setText("dx");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        offsetPanel.add(dxLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        offsetPanel.add(dxField, gridBagConstraints);

        dyLabel.setText("dy");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        offsetPanel.add(dyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        offsetPanel.add(dyField, gridBagConstraints);

        // Spans both columns and fills its cell, so dx and dy line up under the full width of the
        // form.
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(offsetPanel, gridBagConstraints);

        // fillerPane is the only component in this panel with a weighty, so it absorbs all extra
        // height and keeps the rows packed at the top.
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }                        

    /**
     * Text fields fire action events on Enter, so each field commits when Enter is pressed rather
     * than on every keystroke. Every commit rewrites all attributes, not only the one that was
     * edited.
     */
    private void initEventHandler() {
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
        dxField.addActionListener(fieldActionHandler);
        dyField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one. Ignoring the first makes one change produce one update.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }

                updateDOM();
            }
        };
        inCombo.addItemListener(itemListenerHandler);
    }

    /**
     * Refresh feOffset properties to match SVG properties
     */
    public void refreshProperties() {
        // Nothing to show until an element has been assigned.
        if (element == null) {
            return;
        }
        // A refresh requested while updateDOM is still writing would load partial values, so it is
        // skipped. updateDOM refreshes itself at the end.
        if (editing) {
            return;
        }

        refreshing = true;
        try {
            // Reads base values only, not animated ones.
            SVGFEOffsetElement elt = (SVGFEOffsetElement) element;

            // getValueAsString keeps the unit, so a width of 100% appears as 100% rather than as a
            // bare number.
            SVGLength length = elt.getX().getBaseVal();
            xField.setText(length.getValueAsString()); 
            length = elt.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = elt.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = elt.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());

            String text = elt.getResult().getBaseVal();
            resultField.setText(text);

            text = elt.getIn1().getBaseVal();
            // An editable combo also accepts a name that is not in its list. The item event this
            // may fire is discarded by updateDOM because refreshing is still true.
            inCombo.setSelectedItem(text);

            // dx and dy are plain numbers shown through Float.toString, so a dx of 5 reads back as
            // 5.0.
            float value = elt.getDx().getBaseVal();
            dxField.setText(Float.toString(value));
            value = elt.getDy().getBaseVal();
            dyField.setText(Float.toString(value));

        } finally {
            // In finally so that a failed cast or read cannot leave updates blocked for good.
            refreshing = false;
        }
    }

    /**
     * Writes every field to its attribute in a fixed order: x, y, width, height, result, in, dx,
     * dy. An attribute that matches its default is removed rather than written. The first
     * exception stops the sequence, and attributes already written stay changed within the same
     * undo group. The message is then shown, and the finally block closes the group and reloads
     * the form, so the fields show what the DOM now holds.
     */
    private void updateDOM() {
        if (refreshing) {
            return;
        }
        SVGFEOffsetElement elt = (SVGFEOffsetElement) element;

        // Raised before any attribute changes, so refresh calls made during the writes are
        // ignored.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // All attribute changes below form one undo step. end() sits in finally so the group
        // closes on every exit path, including errors.
        undoManager.start("Change feOffset properties");

        try {
            String attrName;
            String text;
            String defaultStr;
            Number number;

            attrName = "x";
            text = xField.getText().trim();
            defaultStr = "0%";
            // When identicalLength reports the text matches 0%, the attribute is removed so the
            // default applies instead of an explicit copy of it.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            text = yField.getText().trim();
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "width";
            text = wField.getText().trim();
            // The numeric value from validateLength is checked against zero. A text it reads as
            // negative raises an exception here, before width is written, while x and y have
            // already been applied.
            number = DataTypeUtilities.validateLength(text);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "height";
            text = hField.getText().trim();
            number = DataTypeUtilities.validateLength(text);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "result";
            text = resultField.getText().trim();
            // An empty result name removes the attribute. Any non-empty text is written as typed.
            if (text.length() > 0) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "in";
            // Reads the selected item, which on an editable combo also holds typed text. Blank
            // text removes the in attribute.
            text = inCombo.getSelectedItem().toString().trim();
            if (text.length() > 0) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "dx";
            text = dxField.getText().trim();
            // The return value is not kept. The call matters only because an exception from it
            // ends the update before dx is written.
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            // The comparison is against 0, the default offset, so an entry matching it drops the
            // attribute.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "dy";
            text = dyField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

         } catch (Exception ex) {
            // The return still runs finally, so the undo group is closed and the form is reloaded
            // from the DOM, replacing the rejected text.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
         } finally {
            undoManager.end();
            editing = false;
            // Called after editing is cleared, since refreshProperties skips while it is true.
            // This normalises the fields; for example, dx typed as 5 comes back as 5.0.
            refreshProperties();
         }
    }                                    
}
