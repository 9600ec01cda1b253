package renmevan.sketsa.xmleditor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

/**
 * The find pane of the source editor. It is shown in a non-modal dialog and reports each
 * "Find Next" click as a "value_property" change with the value 0.
 */
public class FindPane extends JPanel {

    protected JTextField findField = new JTextField(24);
    protected JCheckBox caseBox = new JCheckBox(NbBundle.getMessage(FindPane.class, "CTL_CaseSensitive.Text"));
    private JButton findNextButton;
    private JDialog dialog;

    /** Creates new FindPane */
    public FindPane() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        addRow(0, "CTL_Find.Text", findField);
        add(caseBox, constraints(1, 2));
        // Kept so the dialog can make it the default button, letting Enter trigger Find Next.
        findNextButton = addButton(0, "CTL_FindNext.Text", 0);
    }

    /**
     * Adds a label and its text field in the given row.
     */
    protected void addRow(int row, String labelKey, JTextField field) {
        JLabel label = new JLabel(NbBundle.getMessage(FindPane.class, labelKey));
        label.setLabelFor(field);
        add(label, constraints(0, row));
        GridBagConstraints c = constraints(1, row);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(field, c);
    }

    /**
     * Adds a button in the right column that fires "value_property" with the given value.
     */
    protected JButton addButton(int row, String textKey, final int value) {
        JButton button = new JButton(NbBundle.getMessage(FindPane.class, textKey));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Nothing is searched for while the find text is empty.
                if (getFindText() != null) {
                    // The old value is null so that every click fires, even with the same value.
                    firePropertyChange("value_property", null, Integer.valueOf(value));
                }
            }
        });
        GridBagConstraints c = constraints(2, row);
        c.fill = GridBagConstraints.HORIZONTAL;
        add(button, c);
        return button;
    }

    private GridBagConstraints constraints(int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        // Twelve pixels left of every column but the first, six below each row.
        c.insets = new Insets(0, x == 0 ? 0 : 12, 6, 0);
        return c;
    }

    /**
     * Returns the dialog title
     */
    protected String getTitle() {
        return NbBundle.getMessage(FindPane.class, "CTL_FindTitle.Text");
    }

    /**
     * Shows this pane in a non-modal dialog owned by the parent's window. The dialog is built once
     * and reused.
     * @param parent the component the dialog belongs to
     */
    public void showDialog(Component parent) {
        if (dialog == null) {
            // Null when the parent is in no window; the dialog then has no owner.
            Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
            // Built on the first call only; later parents do not move or re-own it.
            dialog = new JDialog(owner, getTitle(), Dialog.ModalityType.MODELESS);
            dialog.getContentPane().add(this);
            dialog.getRootPane().setDefaultButton(findNextButton);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
        }
        dialog.setVisible(true);
        // Selects the old text so typing replaces it.
        findField.selectAll();
        findField.requestFocusInWindow();
    }

    /**
     * Returns the text to find, or null while none is entered
     */
    public String getFindText() {
        String text = findField.getText();
        // Only empty text counts as none; text of spaces is searched for.
        return text.length() == 0 ? null : text;
    }

    /**
     * Returns the search options; "case_sensitive" maps to a Boolean
     */
    public Map<String, Object> getOptionMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        // A new map on each call; changes to it do not affect the pane.
        map.put("case_sensitive", Boolean.valueOf(caseBox.isSelected()));
        return map;
    }
}
