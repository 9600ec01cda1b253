package renmevan.sketsa.xmleditor;

import javax.swing.JTextField;

import org.openide.util.NbBundle;

/**
 * The replace pane of the source editor. Besides "Find Next" (value 0) it fires "value_property"
 * with 1 for "Replace" and 2 for "Replace All".
 */
public class ReplacePane extends FindPane {

    JTextField replaceField = new JTextField(24);

    /** Creates new ReplacePane */
    public ReplacePane() {
        addRow(1, "CTL_ReplaceWith.Text", replaceField);
        // The third argument is the value fired on "value_property"; Find Next keeps 0, so these
        // two take 1 and 2.
        addButton(1, "CTL_Replace.Text", 1);
        addButton(2, "CTL_ReplaceAll.Text", 2);
    }

    /**
     * Returns the dialog title
     */
    @Override
    protected String getTitle() {
        return NbBundle.getMessage(ReplacePane.class, "CTL_ReplaceTitle.Text");
    }

    /**
     * Returns the replacement text, possibly empty
     */
    public String getReplaceText() {
        return replaceField.getText();
    }
}
