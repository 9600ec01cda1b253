/*
 * Edits the position, target point, specular exponent and limiting cone angle of an SVG
 * feSpotLight element through eight text fields laid out in a two-column grid. refreshProperties
 * copies the element's base values into the fields. Pressing Enter in any field runs
 * fieldActionPerformed, which writes every field back as attributes inside one undo step and then
 * refreshes. The editing and refreshing flags keep the two directions apart: a refresh is skipped
 * while an update runs, and field actions are ignored while a refresh fills the fields.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFESpotLightElement;

/**
 * FESpotLight properties panel
 */
public class FESpotLightProperty extends AbstractFilterPrimitiveProperty{
    /**
     * Set for the whole of fieldActionPerformed. While it is true, refreshProperties returns
     * without touching the fields, so a refresh that arrives mid-update does not overwrite the
     * text being applied.
     */
    private boolean editing = false; // editing field indicator
    /**
     * True only while refreshProperties fills the fields. fieldActionPerformed returns at once
     * when it is set, so loading values into the fields never writes them back to the DOM.
     */
    private boolean refreshing = false; // avoid dom update while refreshing

    private JPanel fillerPane;
    protected JTextField limitingConeAngleField;
    protected JTextField pointsAtXField;
    protected JTextField pointsAtYField;
    protected JTextField pointsAtZField;
    protected JTextField specularExponentField;
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField zField;

    /** Creates new form FESpotLightProperty */
    public FESpotLightProperty() {
        // initComponents must run first, because initEventHandler attaches listeners to the fields
        // that it creates.
        initComponents();
        initEventHandler();
    }

    /**
     * Initialization of all of the components
     */
    private void initComponents() {
        JLabel xLabel = new JLabel();
        yField = new JTextField();
        JLabel yLabel = new JLabel();
        xField = new JTextField();
        JLabel zLabel = new JLabel();
        zField = new JTextField();
        fillerPane = new JPanel();
        JLabel pointsAtXLabel = new JLabel();
        pointsAtXField = new JTextField();
        JLabel pointsAtYLabel = new JLabel();
        pointsAtYField = new JTextField();
        JLabel pointsAtZLabel = new JLabel();
        pointsAtZField = new JTextField();
        JLabel specularExponentLabel = new JLabel();
        specularExponentField = new JTextField();
        JLabel limitingConeAngleLabel = new JLabel();
        limitingConeAngleField = new JTextField();

        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // Column 0 holds the labels and column 1 the fields. The rows are: 0 x, 1 y, 2 z, 3 to 5
        // points-at x/y/z, 6 specular exponent, 7 limiting cone angle and 8 the filler.
        setLayout(new GridBagLayout());

        xLabel.setText("x");
        // xLabel keeps the default RELATIVE gridx and gridy. As the first component added, it
        // lands in cell (0,0), beside xField, which is placed explicitly at (1,0).
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 6);
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // yField is added before yLabel, but only gridx and gridy decide the cell, not the add
        // order. Its weightx of 1.0 is the only horizontal weight in column 1. A column takes the
        // largest weight among its components, so column 1 gets all extra width while the labels
        // keep their preferred size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(yField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(yLabel, gridBagConstraints);

        // xField sits in the first row, so it has no top inset, matching xLabel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(xField, gridBagConstraints);

        zLabel.setText("z");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(zLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(zField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The filler spans both columns in the last row, and weighty 1.0 gives it all spare
        // height, keeping the eight rows packed at the top of the panel.
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

        pointsAtXLabel.setText("points at x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(pointsAtXLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(pointsAtXField, gridBagConstraints);

        pointsAtYLabel.setText("points at y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(pointsAtYLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(pointsAtYField, gridBagConstraints);

        pointsAtZLabel.setText("points at z");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(pointsAtZLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(pointsAtZField, gridBagConstraints);

        specularExponentLabel.setText("specular exponent");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(specularExponentLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(specularExponentField, gridBagConstraints);

        limitingConeAngleLabel.setText("limiting cone angle");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 6);
        add(limitingConeAngleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 0, 0);
        add(limitingConeAngleField, gridBagConstraints);
    }

    /**
     * Initialization of the event handler
     */
    private void initEventHandler(){
        // A single listener serves all eight fields. A JTextField fires an ActionEvent only on
        // Enter, so typing alone changes nothing in the DOM.
        ActionListener fieldActionHandler = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        zField.addActionListener(fieldActionHandler);
        pointsAtXField.addActionListener(fieldActionHandler);
        pointsAtYField.addActionListener(fieldActionHandler);
        pointsAtZField.addActionListener(fieldActionHandler);
        specularExponentField.addActionListener(fieldActionHandler);
        limitingConeAngleField.addActionListener(fieldActionHandler);
    }

    @Override
    public void refreshProperties(){

        // With no element there is nothing to show. While editing is set, the fields keep their
        // text until fieldActionPerformed clears the flag and calls back here.
        if (element == null) return;
        if(editing) return;

        // The flag is raised before the try and cleared in finally, so a throwing getter or a
        // failed cast still leaves field actions enabled afterward.
        refreshing = true;
        try{

            SVGFESpotLightElement elt = (SVGFESpotLightElement)element;

            // Float.toString always writes a decimal part. For example, a base value of 0 shows as
            // "0.0" and 30 shows as "30.0".
            float baseVal = elt.getX().getBaseVal();
            xField.setText(Float.toString(baseVal));
            baseVal = elt.getY().getBaseVal();
            yField.setText(Float.toString(baseVal));
            baseVal = elt.getZ().getBaseVal();
            zField.setText(Float.toString(baseVal));
            baseVal = elt.getPointsAtX().getBaseVal();
            pointsAtXField.setText(Float.toString(baseVal));
            baseVal = elt.getPointsAtY().getBaseVal();
            pointsAtYField.setText(Float.toString(baseVal));
            baseVal = elt.getPointsAtZ().getBaseVal();
            pointsAtZField.setText(Float.toString(baseVal));
            baseVal = elt.getSpecularExponent().getBaseVal();
            specularExponentField.setText(Float.toString(baseVal));
            // limitingConeAngle is read only when the attribute is present; otherwise the field is
            // emptied. This mirrors the update path, where an empty field removes the attribute.
            // In SVG, an absent limitingConeAngle means no cone limit.
            if (elt.hasAttributeNS(null, "limitingConeAngle")) {
                baseVal = elt.getLimitingConeAngle().getBaseVal();
                limitingConeAngleField.setText(Float.toString(baseVal));
            } else {
                limitingConeAngleField.setText("");
            }

        }finally{
            refreshing = false;
        }

    }

    /** change the value of feSpotLight's attribute */
    private void fieldActionPerformed(ActionEvent e){

        // This ignores any action raised while the fields are being loaded from the DOM.
        if (refreshing) return;
        SVGFESpotLightElement elt = (SVGFESpotLightElement)element;
        // editing is raised before any attribute changes, so refreshProperties leaves the fields
        // alone until the finally block below clears it.
        editing = true;

        // canvas must be non-null by the time a field fires. Every attribute change of one Enter
        // falls between start and end.
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change feSpotLight properties");

        try{

            // Each Enter rewrites all eight attributes from the current field texts, not only the
            // field that fired. The order is x, y, z, pointsAtX, pointsAtY, pointsAtZ,
            // specularExponent, limitingConeAngle. If a call throws partway, the attributes
            // earlier in that order have already been changed and the later ones are left as they
            // were.
            String attrName = null;
            String text = null;
            Number number = null;
            String defaultStr = null;

            attrName = "x";
            text = xField.getText().trim();
            // An exception from validateNumber ends the update at this attribute and is handled by
            // the catch below.
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            // When identicalLength matches the trimmed text against defaultStr, the attribute is
            // removed instead of written. That leaves the SVG initial value in effect, which is 0
            // for x, y, z and the points-at coordinates.
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            text = yField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "z";
            text = zField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "pointsAtX";
            text = pointsAtXField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "pointsAtY";
            text = pointsAtYField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "pointsAtZ";
            text = pointsAtZField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            defaultStr = "0";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "specularExponent";
            text = specularExponentField.getText().trim();
            number = DataTypeUtilities.validateNumber(text);
            // SVG's initial value for specularExponent is 1, so the text is compared with "1"
            // rather than "0".
            defaultStr = "1";
            if (!DataTypeUtilities.identicalLength(text, defaultStr)) {
                elt.setAttributeNS(null, attrName, text);
            }else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "limitingConeAngle";
            text = limitingConeAngleField.getText().trim();
            // Unlike the other fields, limitingConeAngle has no default string. Empty text removes
            // the attribute without validation, and any other text must pass validateNumber before
            // it is written.
            if (text.length() > 0) {
                number = DataTypeUtilities.validateNumber(text);
                elt.setAttributeNS(null, attrName, text);
            }else{
                elt.removeAttributeNS(null, attrName);
            }

        }catch(Exception ex){
            // The modal dialog shows the exception's message. The return does not skip the finally
            // block, which still closes the undo step and refreshes.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        }finally{
            // Because end is in finally, the undo step is closed both after success and after an
            // exception.
            undoManager.end();
            // This must be cleared before the refresh below, which returns early while editing is
            // set. The refresh then reloads the fields from the DOM.
            editing = false;
            // After an error, this reload replaces the field texts with the DOM's current values,
            // so the rejected input disappears from the fields.
            refreshProperties();
        }

    }

}
