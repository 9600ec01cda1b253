package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGFEMergeElement;

/**
 * Property panel for an feMerge filter primitive. It shows the x, y, width, height and result
 * attributes and writes edits back to the DOM inside one undo step. The inputs are the feMergeNode
 * children, added from the filter editor.
 */
public class FEMergeProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;

    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;

    /** Creates new form FEMergeProperty */
    public FEMergeProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        resultField = new JTextField();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());
        addRow(this, 0, "x", xField);
        addRow(this, 1, "y", yField);
        addRow(this, 2, "width", wField);
        addRow(this, 3, "height", hField);
        addRow(this, 4, "result", resultField);
        // The filler row takes the extra height, so the rows above stay packed at the top.
        addSpan(this, 5, new JPanel(), 1.0);
    }

    /**
     * Enter in any field rewrites all five attributes, not only the edited one.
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
    }

    /**
     * Refresh feMerge properties to match SVG properties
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
            SVGFEMergeElement elt = (SVGFEMergeElement) element;
            // getValueAsString keeps the stored unit, so "10%" shows as "10%" rather than as a
            // bare number.
            xField.setText(elt.getX().getBaseVal().getValueAsString());
            yField.setText(elt.getY().getBaseVal().getValueAsString());
            wField.setText(elt.getWidth().getBaseVal().getValueAsString());
            hField.setText(elt.getHeight().getBaseVal().getValueAsString());
            resultField.setText(elt.getResult().getBaseVal());
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes every field to the element in order: x, y, width, height, result.
     */
    private void updateDOM() {
        if (refreshing) {
            return;
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feMerge properties");
        try {
            // An exception from setSubregion skips the result write. The undo step still ends in
            // finally.
            setSubregion(xField.getText().trim(), yField.getText().trim(), wField.getText().trim(),
                    hField.getText().trim());

            setOrRemove("result", resultField.getText().trim(), null);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The finally block still runs after this return, ending the undo step and reloading
            // the fields.
            return;
        } finally {
            undoManager.end();
            editing = false;
            // Reloads every field, which also replaces rejected text with the stored values.
            refreshProperties();
        }
    }
}
