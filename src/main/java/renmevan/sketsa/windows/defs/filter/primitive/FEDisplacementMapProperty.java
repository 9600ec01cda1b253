package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEDisplacementMapElement;

/**
 * Property panel for an feDisplacementMap filter primitive. It shows the x, y, width, height, in,
 * in2, result, scale and channel selector attributes and writes edits back to the DOM inside one
 * undo step.
 */
public class FEDisplacementMapProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;

    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    private JComboBox inCombo;
    private JComboBox in2Combo;
    protected JTextField resultField;
    private JTextField scaleField;
    private JComboBox xChannelCombo;
    private JComboBox yChannelCombo;

    /** Creates new form FEDisplacementMapProperty */
    public FEDisplacementMapProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        inCombo = new JComboBox();
        in2Combo = new JComboBox();
        resultField = new JTextField();
        scaleField = new JTextField();
        // The items are the exact keywords written to xChannelSelector and yChannelSelector, so
        // the displayed text and the attribute value are the same string.
        xChannelCombo = new JComboBox(new DefaultComboBoxModel(new String[] { "R", "G", "B", "A" }));
        yChannelCombo = new JComboBox(new DefaultComboBoxModel(new String[] { "R", "G", "B", "A" }));
        JPanel displacementPanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());
        addRow(this, 0, "x", xField);
        addRow(this, 1, "y", yField);
        addRow(this, 2, "width", wField);
        addRow(this, 3, "height", hField);
        // Editable, so another primitive's result name can be typed in.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        addRow(this, 4, "in", inCombo);
        in2Combo.setEditable(true);
        in2Combo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        addRow(this, 5, "in2", in2Combo);
        addRow(this, 6, "result", resultField);

        displacementPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Displacement Map"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        displacementPanel.setLayout(new GridBagLayout());
        addRow(displacementPanel, 0, "scale", scaleField);
        addRow(displacementPanel, 1, "x channel", xChannelCombo);
        addRow(displacementPanel, 2, "y channel", yChannelCombo);
        addSpan(this, 7, displacementPanel, 0.0);
        // The filler row takes the extra height, so the rows above stay packed at the top.
        addSpan(this, 8, new JPanel(), 1.0);
    }

    /**
     * Text fields write on Enter and combos write on selection. Both go through updateDOM, so each
     * edit rewrites every attribute, not only the changed one.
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
        scaleField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED is handled, so one change writes the DOM once.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                updateDOM();
            }
        };
        inCombo.addItemListener(itemListenerHandler);
        in2Combo.addItemListener(itemListenerHandler);
        xChannelCombo.addItemListener(itemListenerHandler);
        yChannelCombo.addItemListener(itemListenerHandler);
    }

    /**
     * Refresh feDisplacementMap properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        // updateDOM clears editing and then refreshes in its finally block. So a refresh reached
        // during the writes is skipped rather than overwriting fields that have not been read yet.
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            SVGFEDisplacementMapElement elt = (SVGFEDisplacementMapElement) element;
            xField.setText(elt.getX().getBaseVal().getValueAsString());
            yField.setText(elt.getY().getBaseVal().getValueAsString());
            wField.setText(elt.getWidth().getBaseVal().getValueAsString());
            hField.setText(elt.getHeight().getBaseVal().getValueAsString());
            resultField.setText(elt.getResult().getBaseVal());
            // An editable combo accepts a selection that is not in its list. So a result name from
            // another primitive shows as it is stored.
            inCombo.setSelectedItem(elt.getIn1().getBaseVal());
            in2Combo.setSelectedItem(elt.getIn2().getBaseVal());

            // Float.toString always gives a decimal form, so a scale of 5 shows as "5.0".
            scaleField.setText(Float.toString(elt.getScale().getBaseVal()));

            // A missing or unknown channel shows the default, A.
            String text = elt.getAttributeNS(null, "xChannelSelector");
            // String.matches needs the whole text to match, so only a lone R, G or B is kept as it
            // is. "A", "" and "RG" all show A.
            xChannelCombo.setSelectedItem(text.matches("[RGB]") ? text : "A");
            text = elt.getAttributeNS(null, "yChannelSelector");
            yChannelCombo.setSelectedItem(text.matches("[RGB]") ? text : "A");
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element in order: x, y, width, height, result, in, in2, scale,
     * xChannelSelector, yChannelSelector.
     */
    private void updateDOM() {
        // refreshProperties calls setSelectedItem on the combos, which fires item events. This
        // return stops those events from writing the loaded values straight back.
        if (refreshing) {
            return;
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every write below lands in this one undo step. The end() in finally closes it whether
        // the writes succeed or throw.
        undoManager.start("Change feDisplacementMap properties");
        try {
            // Writes run in order and are not rolled back. If scale is rejected, the subregion,
            // result, in and in2 already written stay in the DOM inside the same undo step.
            setSubregion(xField.getText().trim(), yField.getText().trim(), wField.getText().trim(),
                    hField.getText().trim());

            setOrRemove("result", resultField.getText().trim(), null);
            setOrRemove("in", inCombo.getSelectedItem().toString().trim(), null);
            setOrRemove("in2", in2Combo.getSelectedItem().toString().trim(), null);

            String text = scaleField.getText().trim();
            // This runs before the scale write, so a value it rejects by throwing reaches no
            // attribute.
            DataTypeUtilities.validateNumber(text);
            setOrRemove("scale", text, "0");
            setOrRemoveKeyword("xChannelSelector", xChannelCombo.getSelectedItem().toString(), "A");
            setOrRemoveKeyword("yChannelSelector", yChannelCombo.getSelectedItem().toString(), "A");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The finally block still runs after this return, so the undo step ends and the fields
            // reload.
            return;
        } finally {
            undoManager.end();
            editing = false;
            // Reloads every field, which also replaces rejected text with the stored values.
            refreshProperties();
        }
    }
}
