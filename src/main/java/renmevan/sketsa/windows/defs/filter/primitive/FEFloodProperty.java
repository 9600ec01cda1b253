/*
 * Provides the property panel for an SVG feFlood filter primitive: a two-column grid of text
 * fields, an editable input combo and a "Flood" sub-panel with a color button and an opacity
 * field. refreshProperties copies the bound element's base x, y, width, height, result and in
 * values into the widgets, plus its computed flood-color and flood-opacity. Pressing Enter in a
 * field or picking a combo item runs updateDOMProperty, and the color button runs
 * updateDOMColorProperty; each wraps its DOM writes in one undo step and then refreshes the panel.
 * The editing and refreshing flags stop the write and read paths from triggering each other, and
 * the inherited element and canvas must be set before any of them run.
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
import org.w3c.dom.svg.SVGFEFloodElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;

/**
 * feFlood Element Property Window.<br>
 * List of filter primitive attributes: <br>
 * x                      = 'x' coordinate of the filter primitive subregion<br>
 * y                      = 'y' coordinate of the filter primitive subregion<br>
 * width                  = The 'width' of the filter primitive subregion<br>
 * height                 = The 'height' of the filter primitive subregion<br>
 * result                 = The assigned name for this filter output <br>
 * in                     = A keyword ('SourceGraphic', 'SourceAlpha', 'BackgroundImage', etc) or
 *                          a reference to another filter primitive (referenced by 'result' attribute). <br>
 * flood-color             = Indicates the output color of the flood region. 
 * flood-opacity           = Indicates the opacity of the flood region.
 * APIs:<br>
 * refreshProperties()    = update the widget based on the current element selection <br>
 * @see AbstractFilterPrimitiveProperty
 */
public class FEFloodProperty extends AbstractFilterPrimitiveProperty {

    /**
     * True while a DOM write is in progress, so that refreshProperties returns early instead of
     * reading half-applied values.
     */
    private boolean editing = false;
    /**
     * True while refreshProperties fills the widgets, so that listener callbacks fired by that
     * filling do not write the values back to the DOM.
     */
    private boolean refreshing = false;
    /**
     * Always holds a ColorChooserButton, which both refreshProperties and updateDOMColorProperty
     * rely on when they cast it to read or set its color.
     */
    private JButton colorButton;
    /**
     * Empty panel in the last row that takes all the vertical weight, keeping the real rows packed
     * at the top.
     */
    private JPanel fillerPane;

    /**
     * Titled "Flood" sub-panel holding the color button and the opacity field.
     */
    private JPanel jPanel1;
    private JTextField opacityField;
    protected JTextField hField;  // height
    /**
     * Editable, so the user can type a reference to another primitive's result name besides the
     * keywords in the list.
     */
    private JComboBox inCombo;  // input
    protected JTextField resultField;
    protected JTextField wField;  // width
    protected JTextField xField;
    protected JTextField yField;

    /**
     * Creates new form FEFloodProperty
     */
    public FEFloodProperty() {

        // initComponents must run first, because initEventHandler attaches listeners to the
        // widgets it creates.
        initComponents();
        initEventHandler();
    }
        
    /**
     * Rows 0 to 5 pair a label at gridx 0, anchored east with a 6-pixel right gap, with a field at
     * gridx 1; row 6 holds the Flood panel across both columns and row 7 the filler.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        JLabel jLabel1 = new JLabel();
        xField = new JTextField();
        JLabel jLabel2 = new JLabel();
        yField = new JTextField();
        JLabel jLabel3 = new JLabel();
        wField = new JTextField();
        JLabel jLabel4 = new JLabel();
        hField = new JTextField();
        JLabel jLabel6 = new JLabel();
        inCombo = new JComboBox<>();
        JLabel jLabel5 = new JLabel();
        resultField = new JTextField();
        this.jPanel1 = new JPanel();
        JLabel jLabel7 = new JLabel();
        JLabel jLabel8 = new JLabel();
        opacityField = new JTextField();
        colorButton = new ColorChooserButton();
        fillerPane = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        setLayout(new GridBagLayout());

        jLabel1.setText("x");
        GridBagConstraints gridBagConstraints;
        // With no gridx or gridy set, the defaults place the first label at column 0 of row 0 and
        // xField just to its right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(jLabel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // xField is the only top-level component with weightx, so column 1 takes all extra width
        // and every field below it stretches with it.
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        jLabel2.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The 6-pixel top inset on each later row spaces the rows apart; row 0 has none.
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

        jLabel6.setText("in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel6, gridBagConstraints);

        inCombo.setEditable(true);
        // Each entry is a standard input keyword; any other text typed into the editable combo is
        // kept as the in value.
        inCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(inCombo, gridBagConstraints);

        jLabel5.setText("result");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(jLabel5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(resultField, gridBagConstraints);

        this.jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Flood"), BorderFactory.createEmptyBorder(0, 6, 6, 6)));
        jPanel1.setLayout(new GridBagLayout());

        jLabel7.setText("color");
        // No gridx or gridy, so the color label takes row 0, column 0 of the sub-panel and the
        // button added later falls to its right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        jPanel1.add(jLabel7, gridBagConstraints);

        jLabel8.setText("opacity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        jPanel1.add(jLabel8, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // weightx on the opacity field lets the sub-panel's second column, and with it the color
        // button, grow horizontally.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        jPanel1.add(opacityField, gridBagConstraints);

        colorButton.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(colorButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        // BOTH fill with no weight makes the Flood panel span the full width while keeping its
        // preferred height.
        add(jPanel1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }//GEN-END:initComponents

    private void initEventHandler() {
        // One handler serves every text field, and each Enter rewrites all values, not only the
        // field that fired.
        ActionListener fieldActionHandler = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                updateDOMProperty();
            }
        };

        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        resultField.addActionListener(fieldActionHandler);
        opacityField.addActionListener(fieldActionHandler);

        ItemListener itemListenerHandler = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; skipping DESELECTED makes one change write once.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }

                updateDOMProperty();
            }
        };

        inCombo.addItemListener(itemListenerHandler);

        ActionListener colorActionHandler = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                updateDOMColorProperty();
            }
        };

        colorButton.addActionListener(colorActionHandler);
    }

    /**
     * Update this widget based on the underneath element
     */
    @Override
    public void refreshProperties() {
        // No element bound, so there is nothing to show.
        if (element == null) {
            return;
        }

        if (editing) {
            // prevent re-entrant
            return;
        }

        // Set before the widgets are filled, since setSelectedItem on inCombo fires an ItemEvent
        // that would otherwise reach updateDOMProperty.
        refreshing = true;


        try {
            // The bound element is assumed to be a feFlood; any other type fails this cast.
            SVGFEFloodElement flood = (SVGFEFloodElement) element;

            // get length
            SVGLength length = flood.getX().getBaseVal();
            // Reads the base (non-animated) value, and getValueAsString keeps the unit, so "10%"
            // shows as written.
            xField.setText(length.getValueAsString());

            length = flood.getY().getBaseVal();
            yField.setText(length.getValueAsString());

            length = flood.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());

            length = flood.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());

            // get result attribute
            String text = flood.getResult().getBaseVal();
            resultField.setText(text);

            // get in attribute
            text = flood.getIn1().getBaseVal();
            // An editable combo accepts a string that is not in its list, so a reference name
            // still shows.
            inCombo.setSelectedItem(text);

            // use computed value for both flood color and flood opacity
            SVGStylable svgStylable = (SVGStylable) element;
            // Computed style resolves inherited and default values, so the color and opacity
            // widgets show the effective values even when the element sets neither.
            ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
            CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);

            // flood color
            SVGColor svgColor = (SVGColor) computedStyle.getPropertyCSSValue("flood-color");
            Color color = ColorConvertion.getColor(svgColor);
            ((ColorChooserButton) colorButton).setColor(color);

            // flood opacity
            text = computedStyle.getPropertyValue("flood-opacity");
            opacityField.setText(text);

        } finally {
            // Cleared in finally so that an exception from a cast or style lookup does not leave
            // the listeners muted for good.
            refreshing = false;
        }
    }

    /**
     * Update DOM Property
     */
    private void updateDOMProperty() {
        // Skips writes set off by refreshProperties filling the widgets.
        if (refreshing) {
            // do nothing on refreshing
            return;
        }

        SVGFEFloodElement flood = (SVGFEFloodElement) element;
        String text;
        String defaultStr;
        String attrName;
        Number number;

        // Set before any DOM change so that a refreshProperties call reached during the writes
        // returns early; the finally block clears it.
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        // start here and end in finally group every attribute change below into one undo step,
        // even when validation throws partway.
        undoManager.start("Change feFlood properties");
        try {

            attrName = "x";
            text = xField.getText().trim();
            defaultStr = "0%";
            // A value equal to the default "0%", as judged by identicalLength, removes the
            // attribute instead of writing it: "0%" removes x, while "10" sets x="10".
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                flood.setAttributeNS(null, attrName, text);
            } else {
                flood.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            text = yField.getText().trim();
            defaultStr = "0%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                flood.setAttributeNS(null, attrName, text);
            } else {
                flood.removeAttributeNS(null, attrName);
            }

            attrName = "width";
            text = wField.getText().trim();
            // validateLength parses the text, and a parse failure or a negative result throws; the
            // catch below shows the message, and x and y, already written, stay changed.
            number = DataTypeUtilities.validateLength(text);
            // Negative value is an error
            if (number.floatValue() < 0.0f) {
                throw new RuntimeException("A negative width value is an error.");
            }

            defaultStr = "100%";
            // A width equal to "100%" is removed rather than stored, and any other valid length
            // such as "50" is set.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                flood.setAttributeNS(null, attrName, text);
            } else {
                flood.removeAttributeNS(null, attrName);
            }

            attrName = "height";
            text = hField.getText().trim();
            number = DataTypeUtilities.validateLength(text);
            // Negative value is an error
            if (number.floatValue() < 0.0f) {
                throw new RuntimeException("A negative height value is an error.");
            }

            defaultStr = "100%";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                flood.setAttributeNS(null, attrName, text);
            } else {
                flood.removeAttributeNS(null, attrName);
            }

            attrName = "result";
            text = resultField.getText().trim();
            // An empty result field removes the attribute, leaving the primitive with no name.
            if (text.length() > 0) {
                flood.setAttributeNS(null, attrName, text);
            } else {
                flood.removeAttributeNS(null, attrName);
            }

            attrName = "in";
            // With an editable combo this returns the typed text, not only a list entry.
            text = inCombo.getSelectedItem().toString().trim();
            if (text.length() > 0) {
                flood.setAttributeNS(null, attrName, text);
            } else {
                flood.removeAttributeNS(null, attrName);
            }

            attrName = "flood-opacity";
            text = opacityField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            // valid value 0.0 - 1.0;
            if (number.floatValue() < 0.0f || number.floatValue() > 1.0f) {
                throw new RuntimeException("Valid opacity value 0.0(fully transparent) - 1.0(fully opaque)");
            }

            defaultStr = "1";
            SVGStylable svgStylable = (SVGStylable) element;
            // The default opacity "1" is passed as null instead of as text.
            if (DataTypeUtilities.identicalLength(text, defaultStr)) {
                text = null;
            }
            // Opacity is written through DOMUtilities.updateProperty as a style property, not
            // through setAttributeNS like the geometry attributes.
            DOMUtilities.updateProperty(svgStylable, null, attrName, text);

        } catch (Exception ex) {
            // The return still runs the finally block, so the undo step is closed and the widgets
            // are refreshed.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Closing the undo step, clearing editing and then refreshing makes the widgets show
            // what the DOM now holds, so rejected text is replaced by the stored value.
            undoManager.end();
            // update the widget
            editing = false;
            refreshProperties();
        }
    }

    /**
     * Update DOM Color Property
     */
    private void updateDOMColorProperty() {
        // Same guard as updateDOMProperty: a color change made while refreshProperties fills the
        // widgets is not written back.
        if (refreshing) {
            // do nothing on refreshing
            return;
        }

        // Same editing guard as updateDOMProperty: any refresh attempted during the write returns
        // early.
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feFlood properties");

        try {

            // flood-color
            Color newColor = ((ColorChooserButton) colorButton).getColor();
            // The picked Color is converted to a hex string before it is stored as the flood-color
            // style property.
            String text = ColorConvertion.toHexString(newColor);
            String attrName = "flood-color";
            SVGStylable svgStylable = (SVGStylable) element;
            DOMUtilities.updateProperty(svgStylable, null, attrName, text);
            
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // As in updateDOMProperty, the undo step closes and editing is cleared before the
            // refresh, so the button shows the computed color the DOM now reports.
            undoManager.end();
            // update the UI
            editing = false;
            refreshProperties();
        }
    }
}
