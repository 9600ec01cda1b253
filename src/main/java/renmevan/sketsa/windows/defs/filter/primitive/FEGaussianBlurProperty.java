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

import org.w3c.dom.svg.SVGFEGaussianBlurElement;

/**
 * Property panel for an feGaussianBlur filter primitive. It shows the x, y, width, height, in,
 * result and stdDeviation attributes and writes edits back to the DOM inside one undo step.
 */
public class FEGaussianBlurProperty extends AbstractFilterPrimitiveProperty {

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
    /**
     * Both std deviation fields feed the single stdDeviation attribute.
     */
    private JTextField stdDeviationXField;
    private JTextField stdDeviationYField;

    /** Creates new form FEGaussianBlurProperty */
    public FEGaussianBlurProperty() {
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
        stdDeviationXField = new JTextField();
        stdDeviationYField = new JTextField();
        JPanel blurPanel = new JPanel();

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

        blurPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Gaussian Blur"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        blurPanel.setLayout(new GridBagLayout());
        addRow(blurPanel, 0, "std deviation x", stdDeviationXField);
        addRow(blurPanel, 1, "std deviation y", stdDeviationYField);
        addSpan(this, 6, blurPanel, 0.0);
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
        stdDeviationXField.addActionListener(fieldActionHandler);
        stdDeviationYField.addActionListener(fieldActionHandler);

        inCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Only SELECTED is handled, so one change writes the DOM once.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                updateDOM();
            }
        });
    }

    /**
     * Refresh feGaussianBlur properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        // A refresh reached during updateDOM is skipped. The finally block of updateDOM reloads
        // the fields once editing is cleared.
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            SVGFEGaussianBlurElement elt = (SVGFEGaussianBlurElement) element;
            xField.setText(elt.getX().getBaseVal().getValueAsString());
            yField.setText(elt.getY().getBaseVal().getValueAsString());
            wField.setText(elt.getWidth().getBaseVal().getValueAsString());
            hField.setText(elt.getHeight().getBaseVal().getValueAsString());
            resultField.setText(elt.getResult().getBaseVal());
            inCombo.setSelectedItem(elt.getIn1().getBaseVal());

            // Batik 1.7 does not implement getStdDeviationX/Y, so the raw attribute is parsed.
            String text = elt.getAttributeNS(null, "stdDeviation").trim();
            // An absent attribute shows as 0 and 0. Otherwise the parsed array must hold at least
            // two entries, since both indexes are read.
            Number[] numbers = (text.length() == 0) ? new Number[] { 0f, 0f } : DataTypeUtilities.validateNumberOptional(text);
            stdDeviationXField.setText(numbers[0].toString());
            stdDeviationYField.setText(numbers[1].toString());
        } catch (ParseException e) {
            // A stored value that does not parse escapes as an unchecked exception, but finally
            // clears refreshing first.
            throw new RuntimeException(e.getMessage());
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element in order: x, y, width, height, result, in, stdDeviation.
     */
    private void updateDOM() {
        // Setting the in combo during a refresh fires an item event. This return keeps that event
        // from writing back.
        if (refreshing) {
            return;
        }
        SVGFEGaussianBlurElement elt = (SVGFEGaussianBlurElement) element;

        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feGaussianBlur properties");
        try {
            setSubregion(xField.getText().trim(), yField.getText().trim(), wField.getText().trim(),
                    hField.getText().trim());

            setOrRemove("result", resultField.getText().trim(), null);
            setOrRemove("in", inCombo.getSelectedItem().toString().trim(), null);

            // Both fields are parsed together and written in the shortest form: "2 3", "2", or
            // no attribute for 0 0.
            String text = (stdDeviationXField.getText().trim() + " " + stdDeviationYField.getText().trim()).trim();
            // Joining loses which field a lone value came from. x empty with y "3" gives "3", the
            // same text as x "3" with y empty.
            Number[] numbers = DataTypeUtilities.validateNumberOptional(text);
            float devX = numbers[0].floatValue();
            float devY = numbers[1].floatValue();
            // This check runs after subregion, result and in are written. A negative value still
            // leaves those changes in the undo step.
            if (devX < 0 || devY < 0) {
                throw new RuntimeException("A negative standard deviation value is an error.");
            }
            // The comparison is exact on floats. "2" and "2.0" both parse to 2f and are written
            // once, as "2.0".
            if (devX != devY) {
                elt.setAttributeNS(null, "stdDeviation", Float.toString(devX) + " " + Float.toString(devY));
            } else if (devX != 0f) {
                elt.setAttributeNS(null, "stdDeviation", Float.toString(devX));
            } else {
                elt.removeAttributeNS(null, "stdDeviation");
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
