package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGFEMergeNodeElement;

/**
 * Property panel for an feMergeNode element, one input of its parent feMerge. It edits the in
 * attribute and writes the change back in one undo step.
 */
public class FEMergeNodeProperty extends AbstractFilterPrimitiveProperty {

    /** always check this before updating the DOM to avoid unnecessary update */
    private boolean editing = false;
    /** always check this before updating the DOM to avoid unnecessary GUI update */
    private boolean refreshing = false;
    private JComboBox inCombo;

    /** Creates new form FEMergeNodeProperty */
    public FEMergeNodeProperty() {
        initComponents();
        initEventHandler();
    }

    private void initComponents() {
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        inLabel.setText("in");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(inLabel, gridBagConstraints);

        // Editable, so another primitive's result name can be typed in.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(inCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The filler row absorbs extra height so the row stays at the top.
        gridBagConstraints.weighty = 1.0;
        add(new JPanel(), gridBagConstraints);
    }

    private void initEventHandler() {
        // There is no action listener here. Typed text reaches the DOM only once the combo turns
        // it into a selected item.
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
     * Refresh feMergeNode properties to match SVG properties
     */
    public void refreshProperties() {
        if (element == null) {
            return;
        }
        // A refresh reached during updateDOM is skipped, and updateDOM reloads the combo in its
        // finally block.
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            // An editable combo accepts a selection that is not in its list. So a result name from
            // another primitive shows as it is stored.
            inCombo.setSelectedItem(((SVGFEMergeNodeElement) element).getIn1().getBaseVal());
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes the in attribute; an empty entry removes it.
     */
    private void updateDOM() {
        // The setSelectedItem call in refreshProperties fires an item event. This return keeps it
        // from writing the same value back.
        if (refreshing) {
            return;
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feMergeNode properties");
        try {
            // The text is trimmed, so an entry of only spaces counts as empty.
            String text = inCombo.getSelectedItem().toString().trim();
            if (text.length() > 0) {
                element.setAttributeNS(null, "in", text);
            } else {
                element.removeAttributeNS(null, "in");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // This runs even after the catch returns, so the undo step always ends.
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }
}
