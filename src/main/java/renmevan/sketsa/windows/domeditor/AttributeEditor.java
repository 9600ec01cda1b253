/*
 * A Swing panel for entering an attribute's name, value and optional namespace URI: a single-line
 * name field, a word-wrapping multi-line value area, and a namespace field gated by a check box.
 * Callers fill it through the set methods, show it, then read the fields back through the get
 * methods. The check box decides whether a namespace is reported at all, since getNamespaceURI
 * gives null while it is cleared. A result code starts as CANCEL_OPTION and can only be read or
 * changed through the class's private accessors.
 */
package renmevan.sketsa.windows.domeditor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * AttributeEditor is used for creating New or Edit
 * Attribute's Node.
 *
 */
public class AttributeEditor extends JPanel {

    public final static int OK_OPTION = 0;

    /**
     * CANCEL_OPTION is 1 << 1, which is 2, so it stays distinct from OK_OPTION's 0.
     */
    public final static int CANCEL_OPTION = 1 << 1;

    /**
     * Holds the panel's result code, which reads as cancelled until setValue stores another code.
     */
    protected int value = CANCEL_OPTION;

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JTextField nameField;
    private JCheckBox namespaceURICheck;
    private JTextField namespaceURIField;
    private JTextArea valueArea;

    /** Creates new form AttributeEditor */
    public AttributeEditor() {
        initComponents();
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        nameField = new JTextField();
        jScrollPane1 = new JScrollPane();
        valueArea = new JTextArea();
        jLabel3 = new JLabel();
        namespaceURIField = new JTextField();
        namespaceURICheck = new JCheckBox();

        setLayout(new GridBagLayout());

        setPreferredSize(new Dimension(350, 200));
        jLabel1.setText("Name");

        // The check box sits in column 1, row 1, and the name and value rows are rows 2 and 3. The
        // namespace label and field keep GridBagConstraints' default RELATIVE positions.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(jLabel1, gridBagConstraints);

        jLabel2.setText("Value");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // weightx 1.0 gives column 1 all extra width, so the text components widen with the panel.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 10, 0, 0);
        add(nameField, gridBagConstraints);

        // Long values wrap at word boundaries for display only; getAttributeValue still returns
        // the text without added line breaks.
        valueArea.setLineWrap(true);
        valueArea.setTabSize(4);
        valueArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(valueArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // weighty 1.0 hands all extra height to the value row.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 10, 0, 0);
        add(jScrollPane1, gridBagConstraints);

        jLabel3.setText("Namespace");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(jLabel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(namespaceURIField, gridBagConstraints);

        // Starts selected, so by default the namespace field is editable and its text is reported.
        namespaceURICheck.setSelected(true);
        namespaceURICheck.setText("use namespace");
        // Keeps the field's enabled state in step with the check box, including changes made
        // through setNamespaceURIEnabled, since setSelected fires this listener when the state
        // changes.
        namespaceURICheck.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                namespaceURICheckItemStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 10, 0, 0);
        add(namespaceURICheck, gridBagConstraints);

    }

    private void namespaceURICheckItemStateChanged(ItemEvent evt) {
        // Disabling only blocks editing; the field keeps its text, so re-checking the box brings
        // the earlier URI back.
        namespaceURIField.setEnabled(namespaceURICheck.isSelected());
    }

    private int getValue() {
        return value;
    }

    private void setValue(int newValue) {
        value = newValue;
    }

    public String getNamespaceURI(){
        String ns = null;
        // While unchecked this returns null even if the field holds text; while checked it returns
        // the text as typed.
        if (namespaceURICheck.isSelected()) {
            ns = namespaceURIField.getText();
        }
        return ns;
    }

    public void setNamespaceURI(String ns){
        // The text is stored regardless of the check box, but it is reported only while the box is
        // selected.
        namespaceURIField.setText(ns);
    }

    public boolean isNamespaceURIEnabled(){
        return namespaceURICheck.isSelected();
    }

    public void setNamespaceURIEnabled(boolean enabled){
        namespaceURICheck.setSelected(enabled);
    }

    public String getAttributeName(){
        return nameField.getText();
    }

    public void setAttributeName(String text){
        nameField.setText(text);
    }

    public String getAttributeValue(){
        return valueArea.getText();
    }

    public void setAttributeValue(String text){
        valueArea.setText(text);
    }
}
