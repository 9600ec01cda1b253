package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEMorphologyElement;

/**
 * Property panel for an feMorphology filter primitive. It shows the x, y, width, height, in,
 * result, operator and radius attributes and writes edits back to the DOM inside one undo step.
 */
public class FEMorphologyProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;

    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    private JComboBox inCombo;
    protected JTextField resultField;
    private JComboBox operatorCombo;
    private JTextField radiusXField;
    private JTextField radiusYField;

    /** Creates new form FEMorphologyProperty */
    public FEMorphologyProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        inCombo = new JComboBox();
        resultField = new JTextField();
        // The items are the exact operator keywords that updateDOM writes.
        operatorCombo = new JComboBox(new DefaultComboBoxModel(new String[] { "erode", "dilate" }));
        radiusXField = new JTextField();
        radiusYField = new JTextField();
        JPanel morphologyPanel = new JPanel();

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
        addRow(this, 5, "result", resultField);

        morphologyPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Morphology"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        morphologyPanel.setLayout(new GridBagLayout());
        addRow(morphologyPanel, 0, "operator", operatorCombo);
        addRow(morphologyPanel, 1, "radius x", radiusXField);
        addRow(morphologyPanel, 2, "radius y", radiusYField);
        addSpan(this, 6, morphologyPanel, 0.0);
        // The filler row takes the extra height, so the rows above stay packed at the top.
        addSpan(this, 7, new JPanel(), 1.0);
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
        radiusXField.addActionListener(fieldActionHandler);
        radiusYField.addActionListener(fieldActionHandler);

        // The in and operator combos share this listener. Both rewrite every attribute through
        // updateDOM.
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
        operatorCombo.addItemListener(itemListenerHandler);
    }

    /**
     * Refresh feMorphology properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        // A refresh reached during updateDOM is skipped, and updateDOM reloads every field in its
        // finally block.
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            SVGFEMorphologyElement elt = (SVGFEMorphologyElement) element;
            xField.setText(elt.getX().getBaseVal().getValueAsString());
            yField.setText(elt.getY().getBaseVal().getValueAsString());
            wField.setText(elt.getWidth().getBaseVal().getValueAsString());
            hField.setText(elt.getHeight().getBaseVal().getValueAsString());
            resultField.setText(elt.getResult().getBaseVal());
            // An editable combo accepts a selection that is not in its list. So a result name from
            // another primitive shows as it is stored.
            inCombo.setSelectedItem(elt.getIn1().getBaseVal());

            // A missing or unknown operator shows the default, erode.
            operatorCombo.setSelectedItem(elt.getAttributeNS(null, "operator").equals("dilate") ? "dilate" : "erode");

            // Batik 1.7 does not implement getRadiusX/Y, so the raw attribute is parsed.
            String text = elt.getAttributeNS(null, "radius").trim();
            // An absent attribute shows as 0 and 0. Otherwise the parsed array must hold at least
            // two entries, since both indexes are read.
            Number[] numbers = (text.length() == 0) ? new Number[] { 0f, 0f } : DataTypeUtilities.validateNumberOptional(text);
            radiusXField.setText(numbers[0].toString());
            radiusYField.setText(numbers[1].toString());
        } catch (ParseException e) {
            // A stored radius that does not parse escapes as an unchecked exception, but finally
            // clears refreshing first.
            throw new RuntimeException(e.getMessage());
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element in order: x, y, width, height, result, in, operator,
     * radius.
     */
    private void updateDOM() {
        // Setting the in and operator combos during a refresh fires item events. This return keeps
        // them from writing back.
        if (refreshing) {
            return;
        }
        SVGFEMorphologyElement elt = (SVGFEMorphologyElement) element;

        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feMorphology properties");
        try {
            setSubregion(xField.getText().trim(), yField.getText().trim(), wField.getText().trim(),
                    hField.getText().trim());

            setOrRemove("result", resultField.getText().trim(), null);
            setOrRemove("in", inCombo.getSelectedItem().toString().trim(), null);

            // The operator combo is not editable, so only erode or dilate can reach this write.
            setOrRemoveKeyword("operator", operatorCombo.getSelectedItem().toString(), "erode");

            // Both fields are parsed together and written in the shortest form: "2 3", "2", or
            // no attribute for 0 0.
            String text = (radiusXField.getText().trim() + " " + radiusYField.getText().trim()).trim();
            // Joining loses which field a lone value came from. x "2" with y empty gives "2", and
            // x empty with y "2" gives the same text.
            Number[] numbers = DataTypeUtilities.validateNumberOptional(text);
            float radiusX = numbers[0].floatValue();
            float radiusY = numbers[1].floatValue();
            // This check runs after subregion, result, in and operator are written. A negative
            // radius still leaves those changes in the undo step.
            if (radiusX < 0 || radiusY < 0) {
                throw new RuntimeException("A negative radius value is an error.");
            }
            // The comparison is exact on floats. "1" and "1.0" are written once as "1.0", while 1
            // and 2 are written as "1.0 2.0".
            if (radiusX != radiusY) {
                elt.setAttributeNS(null, "radius", Float.toString(radiusX) + " " + Float.toString(radiusY));
            } else if (radiusX != 0f) {
                elt.setAttributeNS(null, "radius", Float.toString(radiusX));
            } else {
                elt.removeAttributeNS(null, "radius");
            }
        } catch (Exception ex) {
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
