/*
 * Builds a panel with a label and a color chooser button, and offers a static modal OK/Cancel
 * dialog that starts from a given color and returns the one shown when the user confirms. The
 * label text and dialog title come from a resource bundle named after the class.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import renmevan.swing.button.ColorChooserButton;

/**
 * DropperPane
 */
public class DropperPane extends JPanel {
    /**
     * Loaded once when the class initializes, so a missing bundle fails class loading rather than
     * a single dialog.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle(DropperPane.class.getName());
    
    /** Creates new form DropperPane */
    public DropperPane() {
        initComponents();
        // Must run after initComponents, which creates colorButton; called earlier it would
        // dereference null.
        initCustomComponents();
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        colorButton = new ColorChooserButton();
        jLabel1 = new JLabel();

        setLayout(new GridBagLayout());

        colorButton.setText(" ");
        // Column 1 takes all extra width and fills it, so the button stretches while the label
        // keeps its preferred size.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(colorButton, gridBagConstraints);

        jLabel1.setLabelFor(colorButton);
        jLabel1.setText(bundle.getString("CTL_Color.Text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        add(jLabel1, gridBagConstraints);

    }
    
    private void initCustomComponents() {
        colorButton.setFocusPainted(false);
    }
    
    /**
     * Set the Color
     * @param color the Color
     */
    public void setColor(Color color) {
        ((ColorChooserButton)colorButton).setColor(color);
    }
    
    /**
     * Get the Color
     * @return the Color
     */
    public Color getColor() {
        // The cast holds because initComponents always assigns a ColorChooserButton to this field.
        return ((ColorChooserButton)colorButton).getColor();
    }
    
    public static Color showDialog(Component parentComponent, Color color) {
        DropperPane pane = new DropperPane();
        pane.setColor(color);
        
        int choice = JOptionPane.showConfirmDialog(parentComponent, pane, bundle.getString("CTL_Title.text"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Any result other than OK, including closing the window, yields null, which callers treat
        // as cancel.
        if (choice != JOptionPane.OK_OPTION) {
            return null;
        }
        return pane.getColor();
    }
    
    private JButton colorButton;
    private JLabel jLabel1;
}
