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

import org.w3c.dom.svg.SVGFECompositeElement;

/**
 * Property panel for an feComposite filter primitive. It shows the x, y, width, height, in, in2,
 * result, operator and k1 to k4 attributes and writes edits back to the DOM inside one undo step.
 */
public class FECompositeProperty extends AbstractFilterPrimitiveProperty {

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
    private JComboBox operatorCombo;
    /** the k1, k2, k3 and k4 fields, used by the arithmetic operator */
    private JTextField[] kFields = new JTextField[4];

    /** Creates new form FECompositeProperty */
    public FECompositeProperty() {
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
        // Index 0 is over, which the refresh selects when the operator attribute is missing or
        // unknown.
        operatorCombo = new JComboBox(new DefaultComboBoxModel(new String[] { "over", "in", "out", "atop", "xor", "arithmetic" }));
        JPanel compositePanel = new JPanel();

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

        compositePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Composite"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        compositePanel.setLayout(new GridBagLayout());
        addRow(compositePanel, 0, "operator", operatorCombo);
        // The operator takes row 0 of the panel, so k1 to k4 go on rows 1 to 4.
        for (int i = 0; i < kFields.length; i++) {
            kFields[i] = new JTextField();
            addRow(compositePanel, i + 1, "k" + (i + 1), kFields[i]);
        }
        addSpan(this, 7, compositePanel, 0.0);
        // The filler row takes the extra height, so the rows above stay packed at the top.
        addSpan(this, 8, new JPanel(), 1.0);
    }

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
        for (int i = 0; i < kFields.length; i++) {
            kFields[i].addActionListener(fieldActionHandler);
        }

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
        operatorCombo.addItemListener(itemListenerHandler);
    }

    /**
     * Refresh feComposite properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        // A refresh asked for while updateDOM is writing is skipped. updateDOM refreshes itself in
        // its finally block once writing is done.
        if (editing) {
            return;
        }
        // Setting combo selections fires item events. This flag makes updateDOM ignore them, so
        // loading values never writes back to the DOM.
        refreshing = true;
        try {
            // The element is assumed to be an feComposite; any other type fails this cast.
            SVGFECompositeElement elt = (SVGFECompositeElement) element;
            xField.setText(elt.getX().getBaseVal().getValueAsString());
            yField.setText(elt.getY().getBaseVal().getValueAsString());
            wField.setText(elt.getWidth().getBaseVal().getValueAsString());
            hField.setText(elt.getHeight().getBaseVal().getValueAsString());
            resultField.setText(elt.getResult().getBaseVal());
            // The combo is editable, so a result name not in the list is still selected and shown.
            inCombo.setSelectedItem(elt.getIn1().getBaseVal());
            in2Combo.setSelectedItem(elt.getIn2().getBaseVal());

            // A missing or unknown operator leaves the default, over, selected.
            String text = elt.getAttributeNS(null, "operator");
            operatorCombo.setSelectedIndex(0);
            for (int i = 0; i < operatorCombo.getItemCount(); i++) {
                if (text.equalsIgnoreCase(operatorCombo.getItemAt(i).toString())) {
                    operatorCombo.setSelectedIndex(i);
                }
            }

            // An absent k attribute shows as "0.0".
            kFields[0].setText(Float.toString(elt.getK1().getBaseVal()));
            kFields[1].setText(Float.toString(elt.getK2().getBaseVal()));
            kFields[2].setText(Float.toString(elt.getK3().getBaseVal()));
            kFields[3].setText(Float.toString(elt.getK4().getBaseVal()));
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element in order: x, y, width, height, result, in, in2, operator,
     * k1 to k4.
     */
    private void updateDOM() {
        if (refreshing) {
            return;
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every write below lands in one undo step. end runs in finally, so the step is closed
        // even when a value is rejected.
        undoManager.start("Change feComposite properties");
        try {
            // A rejected value stops the writes at that point. Attributes written before it stay
            // in the DOM and in this undo step.
            setSubregion(xField.getText().trim(), yField.getText().trim(), wField.getText().trim(),
                    hField.getText().trim());

            setOrRemove("result", resultField.getText().trim(), null);
            setOrRemove("in", inCombo.getSelectedItem().toString().trim(), null);
            setOrRemove("in2", in2Combo.getSelectedItem().toString().trim(), null);
            setOrRemoveKeyword("operator", operatorCombo.getSelectedItem().toString(), "over");

            for (int i = 0; i < kFields.length; i++) {
                String text = kFields[i].getText().trim();
                // Checked before writing, so text such as "abc" never reaches the k attribute. Any
                // k before it has already been written.
                DataTypeUtilities.validateNumber(text);
                setOrRemove("k" + (i + 1), text, "0");
            }
        } catch (Exception ex) {
            // The dialog is modal, so the fields are reloaded only after it is closed.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            undoManager.end();
            editing = false;
            // Reloads every field, which also replaces rejected text with the stored values.
            refreshProperties();
        }
    }
}
