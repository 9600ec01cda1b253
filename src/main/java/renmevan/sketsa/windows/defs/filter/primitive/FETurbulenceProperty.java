/*
 * Provides a Swing panel that edits the attributes of an SVG feTurbulence filter primitive: the
 * region fields (x, y, width, height, result) and the noise settings (type, stitchTiles,
 * baseFrequency, numOctaves, seed). refreshProperties copies the inherited element's attribute
 * values into the widgets. Pressing Enter in a text field, or picking a combo item, calls
 * updateDOM, which validates the fields and writes the attributes back inside one undo-manager
 * step, then refreshes again. The refreshing and editing flags keep the two directions from
 * triggering each other. The inherited element must be an SVGFETurbulenceElement, and canvas must
 * be set before any edit.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFETurbulenceElement;
import org.w3c.dom.svg.SVGLength;

public class FETurbulenceProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * Default constructor
     */
    public FETurbulenceProperty() {
        // The widgets must exist before initEventHandler attaches listeners to them, so the order
        // of these two calls matters.
        super();
        initComponents();
        initEventHandler();
    }
    
    /**
     * UI components initialization
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        JLabel jLabel1 = new JLabel();
        xField = new JTextField();
        JLabel jLabel2 = new JLabel();
        yField = new JTextField();
        JLabel jLabel3 = new JLabel();
        wField = new JTextField();
        JLabel jLabel4 = new JLabel();
        hField = new JTextField();
        JLabel jLabel5 = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel jLabel7 = new JLabel();
        JLabel jLabel8 = new JLabel();
        typeCombo = new JComboBox();
        stitchCombo = new JComboBox();
        JLabel jLabel9 = new JLabel();
        JLabel jLabel10 = new JLabel();
        JLabel jLabel11 = new JLabel();
        jLabel6 = new JLabel();
        baseFreqXField = new JTextField();
        baseFreqYField = new JTextField();
        numOctavesField = new JTextField();
        seedField = new JTextField();
        fillerPane = new JPanel();

        // The outer grid has two columns: labels in column 0, aligned right, and fields in column
        // 1, which stretches horizontally.
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        jLabel1.setText("x");
        // With gridx and gridy left at their defaults, this label goes to row 0, column 0, and the
        // next component goes to its right.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // GridBagLayout takes the largest weightx in a column, so this one weight widens all of
        // column 1.
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        jLabel2.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);

        jLabel3.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(wField, gridBagConstraints);

        jLabel4.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(hField, gridBagConstraints);

        jLabel5.setText("result");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(resultField, gridBagConstraints);

        // The nested panel has its own two-column grid: rows 0 to 5 hold type, stitch, baseFreqX,
        // baseFreqY, numOctaves and seed.
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
            "Turbulence"), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        jPanel1.setLayout(new GridBagLayout());

        jLabel7.setText("type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        jPanel1.add(jLabel7, gridBagConstraints);

        jLabel8.setText("stitch");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel8, gridBagConstraints);

        // These item strings are the exact attribute values that updateDOM writes and that
        // refreshProperties matches, ignoring case.
        typeCombo.setModel(new DefaultComboBoxModel(new String[] { "fractalNoise", "turbulence" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(typeCombo, gridBagConstraints);

        stitchCombo.setModel(new DefaultComboBoxModel(new String[] { "stitch", "noStitch" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(stitchCombo, gridBagConstraints);

        // Components are added out of row order; their gridy values, not the order of add calls,
        // decide where they appear.
        jLabel9.setText("baseFreqX");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel9, gridBagConstraints);

        jLabel10.setText("numOctaves");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel10, gridBagConstraints);

        jLabel11.setText("seed");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel11, gridBagConstraints);

        jLabel6.setText("baseFreqY");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(baseFreqXField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(baseFreqYField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(numOctavesField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(seedField, gridBagConstraints);

        // The turbulence group sits on outer row 5 and spans both columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        // The filler takes all spare vertical space (weighty 1), so the rows above stay packed at
        // the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    } // initComponents
    
    /**
     * Event handler initialization
     */
    private void initEventHandler() {
        // A JTextField fires an action event when Enter is pressed, so an edit reaches the DOM
        // only on Enter, not when focus leaves the field.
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
        baseFreqXField.addActionListener(fieldActionHandler);
        baseFreqYField.addActionListener(fieldActionHandler);
        numOctavesField.addActionListener(fieldActionHandler);
        seedField.addActionListener(fieldActionHandler);
        
        ItemListener itemListenerHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires DESELECTED for the old item and then SELECTED for the
                // new one; ignoring the first keeps it to one updateDOM call per change.
                if (evt.getStateChange() == ItemEvent.DESELECTED) return;
                updateDOM();
            }
        };
        typeCombo.addItemListener(itemListenerHandler);
        stitchCombo.addItemListener(itemListenerHandler);
    }
    
    // we use this flag to prevent double refresh
    private boolean editing = false;
    
    // flag when the ui being updated
    private boolean refreshing = false;
    
    /**
     * Update the UI properties
     */
    @Override
    public void refreshProperties() {
        // The editing check skips refreshes requested while updateDOM is writing; updateDOM's
        // finally block clears the flag and then calls this method itself.
        if (element == null) return;
        if (editing) return;
        
        // While this flag is set, the setText and setSelectedIndex calls below cannot make
        // updateDOM write widget values back.
        refreshing  = true;
        try {
            SVGFETurbulenceElement elt = (SVGFETurbulenceElement) element;
            // getValueAsString keeps the unit, so a value such as "10%" appears in the field as
            // written.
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
            
            // In DOM, getAttributeNS returns an empty string for an absent attribute, which
            // matches no item, so the combo keeps whatever it showed before. The loop does not
            // stop at the first match.
            text = elt.getAttributeNS(null, "type");
            for (int i=0; i < typeCombo.getItemCount(); i++) {
                String item = typeCombo.getItemAt(i).toString();
                if (text.equalsIgnoreCase(item)) {
                    typeCombo.setSelectedIndex(i);
                }
            }
            
            text = elt.getAttributeNS(null, "stitchTiles");
            for (int i=0; i < stitchCombo.getItemCount(); i++) {
                String item = stitchCombo.getItemAt(i).toString();
                if (text.equalsIgnoreCase(item)) {
                    stitchCombo.setSelectedIndex(i);
                }
            }
            
            // An absent or blank baseFrequency is shown as 0.0 in both fields. Otherwise the first
            // two entries of the parsed array fill the X and Y fields.
            text = elt.getAttributeNS(null, "baseFrequency").trim();
            Number[] numbers;
            if (text.length() == 0) {
                numbers = new Number[2];
                numbers[0] = new Float(0.00f);
                numbers[1] = new Float(0.00f);
            } else {
                numbers = DataTypeUtilities.validateNumberOptional(text);
            }
            baseFreqXField.setText(numbers[0].toString());
            baseFreqYField.setText(numbers[1].toString());
            
            float scalar = elt.getNumOctaves().getBaseVal();
            // numOctaves is shown as an integer, for example 1.0 becomes "1". Seed is shown
            // through Float.toString, for example "0.0".
            numOctavesField.setText(Integer.toString((int) scalar));
            
            scalar = elt.getSeed().getBaseVal();
            seedField.setText(Float.toString(scalar));
            
        } catch (ParseException e) {
            // The parse error becomes unchecked and only its message is kept; the finally block
            // still clears refreshing.
            throw new RuntimeException(e.getMessage());
        } finally {
            refreshing  = false;
        }
    }
    
    /**
     * Update the DOM based on current UI properties
     */
    private void updateDOM() {
        // Skips the item events that refreshProperties causes while it sets the combos.
        if (refreshing) return;
        
        // Unlike refreshProperties, this method does not check for a null element.
        SVGFETurbulenceElement elt = (SVGFETurbulenceElement) element;
        
        // Set before any attribute changes, so refresh calls made during the write return early.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The start and end calls wrap every attribute change below into one undo step. end sits
        // in finally, so it runs even when validation fails partway. Attributes already written
        // before the failing field stay changed.
        undoManager.start("Change feTurbulance properties");
        try {
            String attrName = "x";
            String text = xField.getText().trim();
            String defaultStr = "0%";
            // When identicalLength reports that the text matches the default "0%", the attribute
            // is removed instead of being written, so the element falls back to that default.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else { 
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "y";
            text = yField.getText().trim();
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "width";
            text = wField.getText().trim();
            // The parsed value is used only for the sign check. For example, "-5" raises an error
            // that the catch block shows in a dialog; the trimmed text itself is what gets
            // written.
            Number number = DataTypeUtilities.validateLength(text);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "height";
            text = hField.getText().trim();
            number = DataTypeUtilities.validateLength(text);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "result";
            text = resultField.getText().trim();
            // An empty result name removes the attribute rather than writing an empty string.
            if (text.length() > 0) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "type";
            // type and stitchTiles are always written, even when they hold their default values.
            text = typeCombo.getSelectedItem().toString().trim();
            elt.setAttributeNS(null, attrName, text);
            
            attrName = "stitchTiles";
            text = stitchCombo.getSelectedItem().toString().trim();
            elt.setAttributeNS(null, attrName, text);
            
            attrName = "baseFrequency";
            // The two fields are joined with a space before parsing, for example "0.05" and "0.1"
            // give "0.05 0.1".
            text = baseFreqXField.getText().trim() + " " + baseFreqYField.getText().trim();
            Number[] numbers = DataTypeUtilities.validateNumberOptional(text);
            float freqX = numbers[0].floatValue();
            float freqY = numbers[1].floatValue();
            if (freqX < 0) { // negative freq x,y is an error
                throw new RuntimeException("A negative baseFreqX value is an error.");
            }
            if (freqY < 0) { // negative freq x,y is an error
                throw new RuntimeException("A negative baseFreqY value is an error.");
            }
            // The result is written in its shortest form. For example, 0.05 and 0.1 give "0.05
            // 0.1", 0.05 and 0.05 give "0.05", and 0 and 0 remove the attribute. Float.toString
            // normalizes the output, so ".5" is written as "0.5".
            if (freqX != freqY) {
                elt.setAttributeNS(null, attrName, Float.toString(freqX) + " " + Float.toString(freqY));
            } else if (freqX == freqY && freqX != 0f) {
                elt.setAttributeNS(null, attrName, Float.toString(freqX));
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "numOctaves";
            text = numOctavesField.getText().trim();
            // Only the validation call is used here; the attribute receives the trimmed text, not
            // the parsed integer.
            number = DataTypeUtilities.validateInteger(text);
            defaultStr = "1";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
            attrName = "seed";
            text = seedField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            
        } catch (Exception ex) { // on any exception cancel operation
            // Any failure stops processing of the remaining fields and shows the message; the
            // finally block below still runs.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // The undo step is closed before the editing flag is cleared. The final refresh then
            // reloads the widgets from the DOM, so a removed attribute shows its base value again.
            undoManager.end();
            editing = false;
            refreshProperties();
        }
    }
    
    
    
    // Variables declaration - do not modify
    private ButtonGroup buttonGroup1;
    /**
     * The region fields are protected, unlike the turbulence widgets, which stay private.
     */
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;
    private JPanel jPanel1;
    private JComboBox typeCombo;
    private JComboBox stitchCombo;
    private JLabel jLabel6;
    private JTextField baseFreqXField;
    private JTextField baseFreqYField;
    private JTextField numOctavesField;
    private JTextField seedField;
    private JPanel fillerPane;
    // End of variables declaration
    
}
