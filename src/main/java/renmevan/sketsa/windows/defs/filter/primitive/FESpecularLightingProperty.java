/*
 * Binds a Swing form to one SVG feSpecularLighting filter element so its attributes and its
 * lighting colour can be viewed and edited. refreshProperties copies the element's base values and
 * computed lighting-color into the widgets. Edits flow back through updateDOM or
 * updateDOMColorProperty, and each of those wraps its DOM writes in a single undo step. Two flags
 * keep the two directions apart. refreshing stops widget events fired by a refresh from writing
 * back. editing stops a refresh from overwriting the widgets while a write is still running.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.swing.button.ColorChooserButton;

import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGFESpecularLightingElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;

/**
 * Property panel for a feSpecularLighting primitive; element and canvas come from
 * AbstractFilterPrimitiveProperty and must both be set before any edit handler runs.
 */
public class FESpecularLightingProperty extends AbstractFilterPrimitiveProperty {
    /**
     * True only while updateDOM or updateDOMColorProperty is writing; while it is set,
     * refreshProperties returns without touching the widgets.
     */
    private boolean editing = false;
    /**
     * True only while refreshProperties fills the widgets; the update methods check it so that
     * events raised by the refresh itself do not write back to the DOM.
     */
    private boolean refreshing = false;

    /** Creates new form FESpecularLightingProperty */
    public FESpecularLightingProperty() {
        // Widgets must exist before initEventHandler attaches listeners to them, so these two
        // calls must stay in this order.
        initComponents();
        initEventHandler();
    }

    /**
     * Builds the main grid with the filter region, in and result in rows 0 to 5, the "Specular
     * Lighting" sub-panel in row 6 and an empty filler in row 7; no listeners are attached here.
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
        jPanel1 = new JPanel();
        JLabel surfaceScaleLabel = new JLabel();
        JLabel specularConstantLabel = new JLabel();
        JLabel specularExponentLabel = new JLabel();
        JLabel lightingColorLabel = new JLabel();
        colorButton = new ColorChooserButton();
        surfaceScaleField = new JTextField();
        specularConstantField = new JTextField();
        specularExponentField = new JTextField();
        fillerPane = new JPanel();
        GridBagConstraints gridBagConstraints;

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        xLabel.setText("x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // weightx 1.0 on this field makes column 1 of the outer grid take all extra width, so
        // every field below stretches with it.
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
        gridBagConstraints.anchor = GridBagConstraints.WEST;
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
        gridBagConstraints.anchor = GridBagConstraints.WEST;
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
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(hField, gridBagConstraints);

        inLabel.setText("in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(inLabel, gridBagConstraints);

        inCombo.setEditable(true);
        // Editable combo, so besides the six listed inputs the user can type a name such as an
        // earlier primitive's result; the typed text is read back through getSelectedItem in
        // updateDOM.
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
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
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(resultField, gridBagConstraints);

        // Sub-panel grouping the lighting-specific values: colour button in the first row, then
        // surface scale, specular constant and specular exponent in rows 1 to 3.
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Specular Lighting"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        jPanel1.setLayout(new GridBagLayout());

        surfaceScaleLabel.setText("surface scale");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(surfaceScaleLabel, gridBagConstraints);

        specularConstantLabel.setText("specular constant");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(specularConstantLabel, gridBagConstraints);

        specularExponentLabel.setText("specular exponent");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(specularExponentLabel, gridBagConstraints);

        lightingColorLabel.setText("lighting color");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        jPanel1.add(lightingColorLabel, gridBagConstraints);

        colorButton.setText(" ");

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // weightx 1.0 lets the colour button and the fields in column 1 of the sub-panel stretch
        // to the panel width.
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(colorButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(surfaceScaleField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(specularConstantField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(specularExponentField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        // weighty 1.0 gives all spare vertical space to this empty filler, which keeps the real
        // rows packed at the top.
        add(fillerPane, gridBagConstraints);

    }

    /**
     * Connects the widgets to the two write paths: text fields fire on Enter, the combo fires on
     * selection change, and the colour button has its own handler because lighting-color is
     * written as a style property rather than an attribute.
     */
    private void initEventHandler() {
        // One shared handler for all eight text fields, so pressing Enter in any of them rewrites
        // every attribute from the current field contents, not just the field that was edited.
        ActionListener fieldActionHandler = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateDOM();
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        resultField.addActionListener(fieldActionHandler);

        surfaceScaleField.addActionListener(fieldActionHandler);
        specularConstantField.addActionListener(fieldActionHandler);
        specularExponentField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires DESELECTED for the old item and then SELECTED for the
                // new one; ignoring the first keeps a single change to one updateDOM call and one
                // undo step.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                updateDOM();
            }
        };
        inCombo.addItemListener(itemListenerHandler);

        // Routed separately so that picking a colour touches only lighting-color and does not
        // re-validate the other fields.
        ActionListener colorActionHandler = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateDOMColorProperty();
            }
        };
        colorButton.addActionListener(colorActionHandler);
    }

    @Override
    public void refreshProperties() {
        // Nothing to show before an element has been assigned.
        if (element == null) {
            return;
        }
        // A write is in progress; updateDOM and updateDOMColorProperty call this method again from
        // their finally blocks once editing is cleared.
        if (editing) {
            return;
        }
        // Set before any widget changes so that the combo's item events, which setSelectedItem
        // below can raise, return early in updateDOM.
        refreshing = true;
        try {
            SVGFESpecularLightingElement elt = (SVGFESpecularLightingElement) element;

            // Base values are shown, not animated ones, so the fields mirror what is stored in the
            // document.
            SVGLength length = elt.getX().getBaseVal();
            xField.setText(length.getValueAsString());
            length = elt.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = elt.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = elt.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());
            String resultValue = elt.getResult().getBaseVal();
            resultField.setText(resultValue);
            String inValue = elt.getIn1().getBaseVal();
            // Selecting an in value not in the list still shows it, because the combo is editable.
            inCombo.setSelectedItem(inValue); 

            // Numeric attributes are shown with Float.toString, so a stored 1 reads back as "1.0";
            // updateDOM still treats it as the default, provided the utilities it calls parse the
            // text as a number.
            float value = elt.getSurfaceScale().getBaseVal();
            surfaceScaleField.setText(Float.toString(value));
            value = elt.getSpecularConstant().getBaseVal();
            specularConstantField.setText(Float.toString(value));
            value = elt.getSpecularExponent().getBaseVal();
            specularExponentField.setText(Float.toString(value));

            SVGStylable svgStylable = (SVGStylable)element;
            // Lighting colour is read from the computed style, so a colour inherited or set in a
            // stylesheet is shown even when the element has no lighting-color of its own.
            ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
            CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
            SVGColor svgColor = (SVGColor) computedStyle.getPropertyCSSValue("lighting-color");
            Color color = ColorConvertion.getColor(svgColor);
            ((ColorChooserButton) colorButton).setColor(color);
        } finally {
            // Cleared in finally so that a failed cast or lookup cannot leave the panel ignoring
            // every later edit.
            refreshing = false;
        }

    }

    /**
     * Writes every form value back to the element in field order, setting an attribute when it
     * differs from its default and removing it when it matches. The first value that fails
     * validation throws and ends the loop. Attributes written before it stay changed inside the
     * same undo step.
     */
    private void updateDOM() {
        // Also reached from events the refresh itself raises, such as the combo selection.
        if (refreshing) {
            return; // exit this method immediately if we are refreshing the properties
        }
        SVGFESpecularLightingElement elt = (SVGFESpecularLightingElement) element;
        // Raised before the first DOM write so that a refresh triggered during the writes leaves
        // the half-edited fields alone.
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        // Every attribute change below is grouped under this one undo entry; end() in finally
        // closes it on both success and error.
        undoManager.start("Change feSpecularLighting properties");
        try {
            String attrName = "x";
            String value = xField.getText().trim();
            // Comparing against the default rather than skipping unchanged text means typing the
            // default back in drops the attribute, so the saved element stays minimal.
            String defaultValue = "0%";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            // y
            attrName = "y";
            value = yField.getText().trim();
            defaultValue = "0%";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            // width
            attrName = "width";
            value = wField.getText().trim();
            // validateLength is called only to obtain a number for the sign check; the original
            // text, units included, is what is stored.
            Number number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0.0f) {
                throw new RuntimeException("A negative width value is an error.");
            }
            // Width and height default to 100% of the filter region, so a field equal to that is
            // removed instead of stored.
            defaultValue = "100%";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            // height
            attrName = "height";
            value = hField.getText().trim();
            number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0.0f) {
                throw new RuntimeException("A negative height value is an error.");
            }
            defaultValue = "100%";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // result
            attrName = "result";
            value = resultField.getText().trim();
            // An empty result removes the attribute, which leaves the primitive's output unnamed.
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // in
            attrName = "in";
            // Reads the selected item rather than a text field because the combo is editable;
            // whatever the user typed or picked becomes the in attribute.
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            // surfaceScale
            attrName = "surfaceScale";
            value = surfaceScaleField.getText().trim();
            // Surface scale only has to parse as a number; negative and zero values are accepted,
            // unlike the specular constant below.
            number = DataTypeUtilities.validateNumber(value);
            defaultValue = "1";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            // specularConstant
            attrName = "specularConstant";
            value = specularConstantField.getText().trim();
            number = DataTypeUtilities.validateNumber(value);
            // Zero passes this check; only values below 0 are rejected.
            if (number.floatValue() < 0.0f) {
                throw new RuntimeException("A negative specular constant value is an error.");
            }
            defaultValue = "1";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }
            // specularExponent
            attrName = "specularExponent";
            value = specularExponentField.getText().trim();
            number = DataTypeUtilities.validateNumber(value);
            // Worked case: "200" gives 200, above 128, so this throws. By then x through
            // specularConstant have already been written, and those changes stay in the undo step.
            if ((number.floatValue() < 1.0f) || (number.floatValue() > 128.0f)) {
                throw new RuntimeException("A valid specular exponent value is between 1.0 - 128.0. Larger is more shiny");
            }
            // The default exponent is 1, so entering "1" removes the attribute while "1.5" stores
            // it.
            defaultValue = "1";
            if (!DataTypeUtilities.identicalLength(value, defaultValue)) {
                elt.setAttributeNS(null, attrName, value);
            } else {
                elt.removeAttributeNS(null, attrName);
            }            
        } catch (Exception ex) {
            // Any failure, whether a parse error from validation or a range check above, is shown
            // as a dialog instead of propagating out of the Swing event handler.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);  
        } finally {
            // Runs in every case so the undo step is always closed and editing is always cleared
            // before the refresh.
            undoManager.end();
            editing = false;
            // Reloads the widgets from the DOM, so an invalid entry is replaced by the value
            // actually stored, and values that were normalised show their stored form.
            refreshProperties();
        }
    }

    /**
     * Writes only the lighting-color property from the colour button, using the same undo, flag
     * and refresh pattern as updateDOM.
     */
    private void updateDOMColorProperty() {
        if (refreshing) {
            return; // exit this method immediately if we are refreshing the properties
        }
        editing = true;
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feSpecularLighting properties");
        try {
            Color newColor = ((ColorChooserButton) colorButton).getColor();
            // The colour is stored as a hex string, so any alpha in the chosen Color is not
            // carried into this string form.
            String colorValue = ColorConvertion.toHexString(newColor);

            // set the lighting-color shape property
            String attrName = "lighting-color";
            SVGStylable svgStylable = (SVGStylable) element;
            // Set through the element's style via DOMUtilities with a null priority argument, not
            // as an XML attribute; refreshProperties reads it back through the computed style.
            DOMUtilities.updateProperty(svgStylable, null, attrName, colorValue);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
            editing = false;
            // Refreshing shows the colour the document now computes, which confirms the change.
            refreshProperties();
        }
    }

    /**
     * Declared as JButton but always built as a ColorChooserButton in initComponents; the casts in
     * refreshProperties and updateDOMColorProperty rely on that.
     */
    private JButton colorButton;
    protected JTextField hField;
    private JComboBox inCombo;
    private JPanel jPanel1;
    protected JTextField resultField;
    protected JTextField specularConstantField;
    protected JTextField specularExponentField;
    protected JTextField surfaceScaleField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /**
     * Empty panel whose only job is to absorb vertical space in the outer grid.
     */
    private JPanel fillerPane;
}
