/*
 * Edits an SVG feTile element's subregion (x, y, width, height), its input and its result name.
 * refreshProperties copies the base values into five text fields and an editable combo. Enter in a
 * text field, or a newly selected combo item, calls updateDOM, which writes all six attributes
 * inside one undo step and refreshes afterward. The editing and refreshing flags stop the two
 * directions from triggering each other. This matters here because setting the combo's selection
 * during a refresh fires an item event.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFETileElement;
import org.w3c.dom.svg.SVGLength;

/**
 * FETile properties panel
 */
public class FETileProperty extends AbstractFilterPrimitiveProperty{
    /**
     * Raised for the whole of updateDOM. While it is set, refreshProperties returns without
     * changing the fields or the combo.
     */
    private boolean editing = false; // editing field indicator
    /**
     * Raised while refreshProperties fills the controls. updateDOM returns at once when it is set,
     * which blocks the item event caused by setSelectedItem.
     */
    private boolean refreshing = false; // avoid dom update while refreshing

    private JPanel fillerPane;
    protected JTextField hField;
    private JComboBox inCombo;
    protected JTextField resultField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /** Creates new form FETileProperty */
    public FETileProperty() {
        // The components must exist before initEventHandler registers listeners on them.
        initComponents();
        initEventHandler();
    }

    /**
     * Initialization of all of the components
     */
    private void initComponents() {
        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JLabel widthLabel = new JLabel();
        wField = new JTextField();
        JLabel heightLabel = new JLabel();
        hField = new JTextField();
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        fillerPane = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        xLabel.setText("x");
        // xLabel and xField both keep RELATIVE grid positions, so xLabel lands at (0,0) and xField
        // in the next cell, (1,0). Labels anchor EAST in this panel, which right-aligns them
        // against the fields.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // This is the only horizontal weight in column 1, so that column takes all spare width.
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(yLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);

        widthLabel.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(widthLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(wField, gridBagConstraints);

        heightLabel.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(heightLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(hField, gridBagConstraints);

        inLabel.setText("in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(inLabel, gridBagConstraints);

        // The combo is editable, so a name other than the six listed keywords, such as another
        // primitive's result name, can be entered. The listed items are SVG's standard filter
        // input keywords.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint",  "StrokePaint"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(inCombo, gridBagConstraints);

        resultLabel.setText("result");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(resultLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(resultField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The filler in row 6 spans both columns and takes all spare height, keeping the rows at
        // the top.
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

    }

    /**
     * Initialization of the event handler
     */
    private void initEventHandler(){
        // Text fields update the DOM only on Enter.
        ActionListener fieldActionHandler = new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                updateDOM();
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        resultField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires DESELECTED for the old item and then SELECTED for the
                // new one. Ignoring DESELECTED makes each change call updateDOM once instead of
                // twice.
                if (evt.getStateChange() == ItemEvent.DESELECTED) return;
                updateDOM();
            }
        };
        inCombo.addItemListener(itemListenerHandler);
    }

    @Override
    public void refreshProperties(){

        // There is nothing to show without an element. While updateDOM runs, the controls are left
        // as they are.
        if (element == null) return;
        if(editing) return;

        refreshing = true;
        try{

            SVGFETileElement elt = (SVGFETileElement)element;

            // getValueAsString keeps the unit. For example, a width of 50% shows as "50%" rather
            // than a bare number.
            SVGLength length = elt.getX().getBaseVal();
            xField.setText(length.getValueAsString());
            length = elt.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = elt.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = elt.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());
            String text = elt.getResult().getBaseVal();
            resultField.setText(text);
            text = elt.getIn1().getBaseVal();
            // On an editable combo, setSelectedItem accepts text that is not in the list. A change
            // fires an ItemEvent, and the refreshing flag set above keeps that event from reaching
            // updateDOM.
            inCombo.setSelectedItem(text);

        }finally{
            refreshing = false;
        }

    }

    /**
     * Update the attribute of the DOM
     */
    private void updateDOM(){
        // This skips updates triggered by the combo selection made during a refresh.
        if (refreshing) return;

        SVGFETileElement elt = (SVGFETileElement)element;
        editing = true;

        // canvas must be non-null here. All six attribute changes of one update form a single undo
        // step, and the step is closed in finally.
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feTile properties");

        try{
            String attrName = null;
            String text = null;
            String defaultStr = null;

            // Attributes are written in the order x, y, width, height, result, in. If a call
            // throws partway, the earlier ones have already been changed and the later ones are
            // left as they were.
            attrName = "x";
            text = xField.getText().trim();
            // identicalLength refuses x and y when they are not lengths. Only width and height
            // are also checked for negative values.
            defaultStr = "0%";
            // When identicalLength matches the text against "0%", the attribute is removed. That
            // leaves SVG's default subregion x of 0% in effect.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            text = yField.getText().trim();
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "width";
            text = wField.getText().trim();
            Number number = DataTypeUtilities.validateLength(text);
            // The sign check runs before the default comparison. For example, "-5" gives a
            // floatValue of -5.0, which is below 0, so this exception's text becomes the dialog
            // message. Zero passes the check.
            if(number.floatValue() < 0) throw new RuntimeException("A negative width value is an error.");
            defaultStr = "100%";
            // When width matches "100%" by identicalLength, it is removed, since 100% is SVG's
            // default subregion width.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "height";
            text = hField.getText().trim();
            number = DataTypeUtilities.validateLength(text);
            if(number.floatValue() < 0) throw new RuntimeException("A negative height value is an error.");
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "result";
            text = resultField.getText().trim();
            // An empty result field removes the attribute rather than writing an empty name.
            if (text.length() > 0) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "in";
            // On the editable combo, the selected item may be typed text. It is trimmed, and an
            // empty value removes the in attribute.
            text = inCombo.getSelectedItem().toString().trim();
            if (text.length() > 0) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

        }catch(Exception ex){
            // The modal dialog shows the exception's message. The finally block still runs after
            // this return.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        }finally{
            // Closing the undo step in finally keeps it balanced with start on both success and
            // failure.
            undoManager.end();
            editing = false;
            // editing is cleared first so this refresh is not skipped. It reloads the fields and
            // the combo from the DOM, replacing any rejected input, and the combo's item event
            // during it is ignored because refreshing is set.
            refreshProperties();
        }

    }
}
