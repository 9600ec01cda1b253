/*
 * Lets the user pick one of five transforms (translate, scale, rotate, skew or a raw matrix) and
 * applies it to the selected SVGTransformable elements of a vector canvas. Toolbar toggle buttons
 * carry action commands that double as CardLayout card names, so one shared handler both shows the
 * matching input card and records the chosen mode in the transform field. updateVectorCanvas reads
 * that mode's text fields into an AffineTransform, copies its six values into an SVGMatrix, and
 * prepends it to each element's transform list between one undo start/end pair. setVectorCanvas
 * must be called before updateVectorCanvas or the rotate-center button, since both read the canvas
 * field. Input that fails to parse shows an error dialog and returns before any element is
 * touched.
 */
package renmevan.sketsa.tool;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

/**
 * Transform Pane for Transform Tool
 * with option to transform by matrix
 */
public class TransformPane extends javax.swing.JPanel 
{
    /**
     * Each constant serves three roles: a toggle button's action command, the name of its card in
     * centerPane, and the value stored in transform. Renaming one use without the others breaks
     * card switching and the mode checks in updateVectorCanvas.
     */
    public final static String TRANSFORM_TRANSLATE = "TRANSFORM_TRANSLATE";
    public final static String TRANSFORM_SCALE = "TRANSFORM_SCALE";
    public final static String TRANSFORM_ROTATE = "TRANSFORM_ROTATE";
    public final static String TRANSFORM_SKEW = "TRANSFORM_SKEW";
    public final static String TRANSFORM_MATRIX = "TRANSFORM_MATRIX";

    /**
     * Supplies the rotate button's text, the pane title and the error dialog title by key; a
     * missing key throws MissingResourceException where it is read, including during construction
     * for the button text.
     */
    private static java.util.ResourceBundle bundle = 
        java.util.ResourceBundle.getBundle("renmevan.sketsa.tool.TransformPane");

    /**
     * Stays null until setVectorCanvas is called, and the rotate-center handler,
     * updateVectorCanvas and getSelectionBounds2D all dereference it without a check.
     */
    private VectorCanvas canvas;
    /**
     * The current mode, one of the TRANSFORM_* constants, written only by
     * transformButtonActionPerformed. updateVectorCanvas calls equals on it, so it must be
     * non-null by then, which the constructor's setTransform call ensures.
     */
    private String transform;

    /** Constructs Transform Pane */
    public TransformPane() {
        // Order matters: initCustomComponents wires listeners onto buttons that initComponents
        // creates, and its closing setTransform call needs those listeners in place to set
        // transform.
        initComponents();
        initCustomComponents();
    }

    /**
     * Builds a toolbar of five toggle buttons sharing one ButtonGroup, so only one can be selected
     * at a time, above a CardLayout panel holding one input card per transform. Each card ends
     * with an empty filler panel in its last row.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new javax.swing.ButtonGroup();
        jToolBar1 = new javax.swing.JToolBar();
        translateButton = new javax.swing.JToggleButton();
        scaleButton = new javax.swing.JToggleButton();
        rotateButton = new javax.swing.JToggleButton();
        skewButton = new javax.swing.JToggleButton();
        matrixButton = new javax.swing.JToggleButton();
        centerPane = new javax.swing.JPanel();
        translatePane = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        txField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        tyField = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        scalePane = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        sxField = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        syField = new javax.swing.JTextField();
        jPanel8 = new javax.swing.JPanel();
        scaleEqualToSxCheck = new javax.swing.JCheckBox();
        rotatePane = new javax.swing.JPanel();
        jLabel11 = new javax.swing.JLabel();
        angleField = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        cxField = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        cyField = new javax.swing.JTextField();
        rotateSelectionCenterButton = new javax.swing.JButton();
        jPanel9 = new javax.swing.JPanel();
        skewPane = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        skewXField = new javax.swing.JTextField();
        jLabel15 = new javax.swing.JLabel();
        skewYField = new javax.swing.JTextField();
        jPanel10 = new javax.swing.JPanel();
        matrixPane = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        aField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        cField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        eField = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        bField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        dField = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        fField = new javax.swing.JTextField();
        jPanel7 = new javax.swing.JPanel();

        // This minimum is replaced later by the 220x220 size set in initCustomComponents, which
        // runs after this method.
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setMinimumSize(new java.awt.Dimension(280, 190));
        setLayout(new java.awt.BorderLayout());

        jToolBar1.setFloatable(false);
        buttonGroup.add(translateButton);
        translateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/toolbox/tool-translate24.png")));
        translateButton.setFocusPainted(false);
        jToolBar1.add(translateButton);

        buttonGroup.add(scaleButton);
        scaleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/toolbox/tool-scale24.png")));
        scaleButton.setFocusPainted(false);
        jToolBar1.add(scaleButton);

        buttonGroup.add(rotateButton);
        rotateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/toolbox/tool-rotate24.png")));
        rotateButton.setFocusPainted(false);
        jToolBar1.add(rotateButton);

        buttonGroup.add(skewButton);
        skewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/toolbox/tool-skew24.png")));
        skewButton.setFocusPainted(false);
        jToolBar1.add(skewButton);

        buttonGroup.add(matrixButton);
        matrixButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/windows/toolbox/tool-matrix24.png")));
        jToolBar1.add(matrixButton);

        add(jToolBar1, java.awt.BorderLayout.NORTH);

        centerPane.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
        // Cards are keyed by the TRANSFORM_* constants, the same strings the toolbar buttons send
        // as action commands, so a command can be passed straight to CardLayout.show.
        centerPane.setLayout(new java.awt.CardLayout());

        translatePane.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("tx");
        GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 6);
        translatePane.add(jLabel1, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        translatePane.add(txField, gridBagConstraints1);

        jLabel2.setText("ty");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        translatePane.add(jLabel2, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        translatePane.add(tyField, gridBagConstraints1);

        // A layout-less empty panel given all the spare weight in the bottom row, so the label and
        // field rows stay packed at the top of the card instead of spreading out; the other cards
        // use their own filler panels the same way.
        jPanel6.setLayout(null);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        translatePane.add(jPanel6, gridBagConstraints1);

        centerPane.add(translatePane, TRANSFORM_TRANSLATE);

        scalePane.setLayout(new java.awt.GridBagLayout());

        jLabel9.setText("sx");
        GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 6);
        scalePane.add(jLabel9, gridBagConstraints3);

        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        scalePane.add(sxField, gridBagConstraints3);

        jLabel10.setText("sy");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(6, 0, 0, 6);
        scalePane.add(jLabel10, gridBagConstraints3);

        // Starts disabled to match scaleEqualToSxCheck, which starts selected.
        syField.setEnabled(false);
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(6, 0, 0, 0);
        scalePane.add(syField, gridBagConstraints3);

        jPanel8.setLayout(null);

        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        scalePane.add(jPanel8, gridBagConstraints3);

        scaleEqualToSxCheck.setSelected(true);
        scaleEqualToSxCheck.setText("equal to sx");
        // Only enables or disables syField; updateVectorCanvas checks the box itself and never
        // reads syField while it is selected, whatever the field holds.
        scaleEqualToSxCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                scaleEqualToSxCheckItemStateChanged(evt);
            }
        });

        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(6, 0, 0, 0);
        scalePane.add(scaleEqualToSxCheck, gridBagConstraints3);

        centerPane.add(scalePane, TRANSFORM_SCALE);

        rotatePane.setLayout(new java.awt.GridBagLayout());

        // Rows here are set by gridy, not by the order of adding: this "cy" label sits in row 2
        // beside cyField, "angle" goes in row 0 and "cx" in row 1, with the center button in row
        // 3.
        jLabel11.setText("cy");
        GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(6, 0, 0, 6);
        rotatePane.add(jLabel11, gridBagConstraints5);

        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        rotatePane.add(angleField, gridBagConstraints5);

        jLabel12.setText("cx");
        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(6, 0, 0, 6);
        rotatePane.add(jLabel12, gridBagConstraints5);

        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(6, 0, 0, 0);
        rotatePane.add(cxField, gridBagConstraints5);

        jLabel13.setText("angle");
        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(0, 0, 0, 6);
        rotatePane.add(jLabel13, gridBagConstraints5);

        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(6, 0, 0, 0);
        rotatePane.add(cyField, gridBagConstraints5);

        // The button text comes from the bundle, unlike the plain labels on the cards.
        rotateSelectionCenterButton.setText(bundle.getString("CTL_RotateSelectionCenter.Text"));
        rotateSelectionCenterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rotateSelectionCenterButtonActionPerformed(evt);
            }
        });

        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(6, 0, 0, 0);
        rotatePane.add(rotateSelectionCenterButton, gridBagConstraints5);

        jPanel9.setLayout(null);

        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 4;
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.weighty = 1.0;
        rotatePane.add(jPanel9, gridBagConstraints5);

        centerPane.add(rotatePane, TRANSFORM_ROTATE);

        skewPane.setLayout(new java.awt.GridBagLayout());

        jLabel14.setText("skew x");
        GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.insets = new java.awt.Insets(0, 0, 0, 6);
        skewPane.add(jLabel14, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        skewPane.add(skewXField, gridBagConstraints7);

        jLabel15.setText("skew y");
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.insets = new java.awt.Insets(6, 0, 0, 6);
        skewPane.add(jLabel15, gridBagConstraints7);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.insets = new java.awt.Insets(6, 0, 0, 0);
        skewPane.add(skewYField, gridBagConstraints7);

        jPanel10.setLayout(null);

        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.weighty = 1.0;
        skewPane.add(jPanel10, gridBagConstraints7);

        centerPane.add(skewPane, TRANSFORM_SKEW);

        matrixPane.setLayout(new java.awt.GridBagLayout());

        // The fields sit aField, cField, eField in row 1 and bField, dField, fField in row 3, so
        // the grid reads like the SVG matrix with a, c, e producing x and b, d, f producing y.
        jLabel3.setText("a");
        matrixPane.add(jLabel3, new java.awt.GridBagConstraints());

        GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(aField, gridBagConstraints10);

        jLabel4.setText("c");
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 0;
        matrixPane.add(jLabel4, gridBagConstraints10);

        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(cField, gridBagConstraints10);

        jLabel5.setText("e");
        matrixPane.add(jLabel5, new java.awt.GridBagConstraints());

        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(eField, gridBagConstraints10);

        jLabel6.setText("b");
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(jLabel6, gridBagConstraints10);

        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(bField, gridBagConstraints10);

        jLabel7.setText("d");
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(jLabel7, gridBagConstraints10);

        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(dField, gridBagConstraints10);

        jLabel8.setText("f");
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(jLabel8, gridBagConstraints10);

        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.insets = new java.awt.Insets(6, 0, 0, 0);
        matrixPane.add(fField, gridBagConstraints10);

        jPanel7.setLayout(null);

        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.gridwidth = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        matrixPane.add(jPanel7, gridBagConstraints10);

        centerPane.add(matrixPane, TRANSFORM_MATRIX);

        add(centerPane, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Keeps syField editable only while sy is independent of sx; any state change other than
     * SELECTED enables it.
     */
    private void scaleEqualToSxCheckItemStateChanged(ItemEvent evt) {    
        if (evt.getStateChange() == ItemEvent.SELECTED)
            syField.setEnabled(false);
        else
            syField.setEnabled(true);
    }

    /**
     * Fills cx and cy with the selection's center in document coordinates. The bounds come from
     * the canvas in pixels, so the center is mapped through the inverse of
     * canvas.getTransform(true); under a 2x zoom, for example, a pixel center of (100, 60) is
     * written as 50.0 and 30.0. With no selection the fields are left unchanged.
     */
    private void rotateSelectionCenterButtonActionPerformed(ActionEvent evt) {
        Rectangle2D rect = canvas.getCanvasSelection().getSelectionBounds2D();
        if (rect != null) {
            Point2D p = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
            AffineTransform at = canvas.getTransform(true);
            try {
                at = at.createInverse();
            } catch (NoninvertibleTransformException e) {}
            at.transform(p, p);

            // The value is narrowed to float before printing, giving text such as "50.0", which
            // updateVectorCanvas later parses back with Double.parseDouble.
            cxField.setText(Float.toString((float)p.getX()));
            cyField.setText(Float.toString((float)p.getY()));
        }
    }
    
    private void initCustomComponents() {
        // Setup transform button action handler
        ActionListener transformActionHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                transformButtonActionPerformed(evt);
            }
        };

        // One handler serves all five buttons and tells them apart only by the action commands set
        // just below.
        translateButton.addActionListener(transformActionHandler);
        scaleButton.addActionListener(transformActionHandler);
        rotateButton.addActionListener(transformActionHandler);
        skewButton.addActionListener(transformActionHandler);
        matrixButton.addActionListener(transformActionHandler);

        // add action commands
        translateButton.setActionCommand(TRANSFORM_TRANSLATE);
        scaleButton.setActionCommand(TRANSFORM_SCALE);
        rotateButton.setActionCommand(TRANSFORM_ROTATE);
        skewButton.setActionCommand(TRANSFORM_SKEW);
        matrixButton.setActionCommand(TRANSFORM_MATRIX);
        
        // Overrides the 280x190 minimum set in initComponents and fixes the preferred size to
        // match.
        Dimension size = new Dimension(220,220);
        setPreferredSize(size);
        setMinimumSize(size);
        // the translate card shows first, so it is the chosen transform until a button is clicked
        setTransform(TRANSFORM_TRANSLATE);
    }

    /**
     * Must be called before the pane is used; the reference is stored as given.
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Selects a mode programmatically: doClick selects the toggle within its ButtonGroup and fires
     * the shared action listener, which shows the card and sets transform. Matching ignores case,
     * and a string matching no constant changes nothing.
     */
    private void setTransform(String transform) {
        if (transform.equalsIgnoreCase(TRANSFORM_TRANSLATE)) {
            translateButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_SCALE)) {
            scaleButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_ROTATE)) {
            rotateButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_SKEW)) {
            skewButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_MATRIX)) {
            matrixButton.doClick();
        }
    }

    
    /**
     * Builds one AffineTransform from the current card's fields and prepends it to each selected
     * transformable element's transform list. Every branch parses its fields first and, on any
     * exception, shows the message and returns before the undo step starts, so input that fails to
     * parse never changes the document.
     */
    public void updateVectorCanvas() {
        canvas.getSVGDocument();
        CanvasModel model = canvas.getModel();
        
        AffineTransform at = new AffineTransform();
        
        // transform is set by transformButtonActionPerformed, first for the translate card at
        // construction.
        if (this.transform.equals(TRANSFORM_TRANSLATE)) {
            try {
                // Empty or non-numeric text throws NumberFormatException, caught below. With tx 5
                // and ty -3 the matrix becomes (1, 0, 0, 1, 5, -3).
                double tx = Double.parseDouble(txField.getText().trim());
                double ty = Double.parseDouble(tyField.getText().trim());
                
                at.setToTranslation(tx, ty);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(TransformPane.this,
                    ex.getMessage(),
                    bundle.getString("MSG_ValueError.Title"),
                    JOptionPane.ERROR_MESSAGE);
                
                return;
            }
        } else if (this.transform.equals(TRANSFORM_SCALE)) {
            // Bounds in document coordinates. With nothing selected this is null, and the
            // rect.getX() call below throws inside the try, ending in the same error dialog.
            Rectangle2D rect = getSelectionBounds2D();
            
            try {
                double sx = Double.parseDouble(sxField.getText().trim());
                double sy;
                
                // With the box selected sy simply copies sx, giving a uniform scale.
                if (scaleEqualToSxCheck.isSelected())
                    sy = sx;
                else
                    sy = Double.parseDouble(syField.getText().trim());
                
                // scale relative to the selection's origin
                at.translate(rect.getX(), rect.getY());
                // Composed as translate, scale, translate back, so the bounds' top-left corner
                // stays fixed: with an origin of (10, 20) and sx = sy = 2 the matrix is (2, 0, 0,
                // 2, -10, -20), which maps (10, 20) to itself and (15, 20) to (20, 20).
                at.scale(sx, sy);
                at.translate(-rect.getX(), -rect.getY());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(TransformPane.this,
                    ex.getMessage(),
                    bundle.getString("MSG_ValueError.Title"),
                    JOptionPane.ERROR_MESSAGE);
                
                return;
            }            
        } else if (this.transform.equals(TRANSFORM_ROTATE)) {
            try {
                double angle = Double.parseDouble(angleField.getText().trim());

                // Both cx and cy empty means rotating about the document origin (0, 0); if only
                // one is empty, parsing that empty text throws and the error dialog shows.
                if ((cxField.getText().trim().length() <= 0) &&
                    (cyField.getText().trim().length() <= 0)) {
                    // The angle field is in degrees; Math.toRadians converts it, so 90 becomes
                    // π/2.
                    at.setToRotation(Math.toRadians(angle));
                } else {
                    double cx = Double.parseDouble(cxField.getText().trim());
                    double cy = Double.parseDouble(cyField.getText().trim());

                    // The anchored form keeps (cx, cy) fixed: 90 degrees about (10, 10) sends (20,
                    // 10) to (10, 20).
                    at.setToRotation(Math.toRadians(angle), cx, cy);
                }

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(TransformPane.this,
                    ex.getMessage(),
                    bundle.getString("MSG_ValueError.Title"),
                    JOptionPane.ERROR_MESSAGE);
                
                return;
            }
        } else if (this.transform.equals(TRANSFORM_SKEW)) {
            Rectangle2D rect = getSelectionBounds2D();

            try {
                double skewX;
                // An empty skew field means no shear on that axis; a number is read as degrees and
                // turned into the shear factor tan(angle), so 45 gives 1.0 and 0 gives 0.0.
                if (skewXField.getText().trim().length() > 0) {
                    skewX = Double.parseDouble(skewXField.getText().trim());
                    skewX = Math.tan(Math.PI * skewX/ 180.0);
                } else {
                    skewX = 0.0d;
                }
                
                double skewY;
                // Same rule as for skewX, applied to the y axis.
                if (skewYField.getText().trim().length() > 0) {
                    skewY = Double.parseDouble(skewYField.getText().trim());
                    skewY = Math.tan(Math.PI * skewY / 180.0);

                } else {
                    skewY = 0.0d;
                }
                
                // shear relative to the selection's origin
                at.translate(rect.getX(), rect.getY());
                // As with scale, the shear is anchored at the bounds' top-left: shear(1, 0) about
                // (10, 20) maps (10, 30) to (20, 30), shifting x by (y - 20) times the factor
                // while y stays put.
                at.shear(skewX, skewY);
                at.translate(-rect.getX(), -rect.getY());
                
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(TransformPane.this,
                    ex.getMessage(),
                    bundle.getString("MSG_ValueError.Title"),
                    JOptionPane.ERROR_MESSAGE);
                
                return;
            }            
        } else if (this.transform.equals(TRANSFORM_MATRIX)) {
            try {
                // All six fields must parse, with no defaults. They map straight onto
                // setTransform(m00, m10, m01, m11, m02, m12), which is the SVG order: x' = a·x +
                // c·y + e and y' = b·x + d·y + f.
                double a = Double.parseDouble(aField.getText().trim());
                double b = Double.parseDouble(bField.getText().trim());
                double c = Double.parseDouble(cField.getText().trim());
                double d = Double.parseDouble(dField.getText().trim());
                double e = Double.parseDouble(eField.getText().trim());
                double f = Double.parseDouble(fField.getText().trim());
                
                at.setTransform(a, b, c, d, e, f);
                
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(TransformPane.this,
                    ex.getMessage(),
                    bundle.getString("MSG_ValueError.Title"),
                    JOptionPane.ERROR_MESSAGE);
                
                return;
            }            
        } else {
            // An unrecognised mode leaves everything unchanged.
            return;
        }

        double [] values = new double[6];
        // getMatrix fills a six-slot array as {m00, m10, m01, m11, m02, m12}, which is SVG's a, b,
        // c, d, e, f in that order, so indices 0 to 5 feed setA through setF below.
        at.getMatrix(values);

        // Only the elements CanvasUtilities.getGraphicsElement returns for the selection are
        // visited; an empty list loops zero times but still opens and closes the undo step and
        // refreshes.
        List<SVGElement> selectionList = 
            CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        
        DOMUndoManager undoManager = canvas.getUndoManager();
        
        // start and end bracket every DOM edit of the loop under the label "Apply Transform", and
        // the finally below makes sure end is reached even if an element throws.
        undoManager.start("Apply Transform");
        
        try {
        
            for (int i = 0; i < selectionList.size(); i++) {
                SVGElement element = selectionList.get(i);

                // Selected elements that are not SVGTransformable are skipped without notice.
                if (element instanceof SVGTransformable) {
                    // A fresh SVGMatrix is created for each element from the root svg element,
                    // since the transform built from it goes into that element's own list.
                    SVGMatrix matrix = model.getSVGSVGElement().createSVGMatrix();

                    // SVGMatrix holds floats, so each double from the AffineTransform is narrowed
                    // here.
                    matrix.setA((float)values[0]);
                    matrix.setB((float)values[1]);
                    matrix.setC((float)values[2]);
                    matrix.setD((float)values[3]);
                    matrix.setE((float)values[4]);
                    matrix.setF((float)values[5]);

                    SVGTransform svgTransform = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix);

                    SVGTransformList transformList = ((SVGTransformable)element).getTransform().getBaseVal();

                    // The first consolidate merges the existing list into a single matrix, and an
                    // empty list stays empty. Inserting at index 0 makes the new matrix the
                    // outermost one, so it acts in the parent's coordinates after the element's
                    // own transform. The second consolidate folds both into one matrix equal to
                    // new times old.
                    transformList.consolidate();
                    transformList.insertItemBefore(svgTransform, 0);
                    transformList.consolidate();
                }
            }
        } finally {
            // Runs whether the loop finishes or throws, closing the undo bracket and then
            // redrawing the canvas so the new transforms show.
            undoManager.end();
            canvas.refresh();
        }
    }

    /**
     * Returns the selection bounds in document coordinates; the canvas gives them in pixels.
     */
    private Rectangle2D getSelectionBounds2D() {
        // Maps the pixel bounds through the inverse view transform and takes the bounding box of
        // the result, so under a rotated view the box can be larger than the selection itself. A
        // view transform with no inverse returns the pixel bounds unchanged, and no selection
        // returns null.
        Rectangle2D rect = canvas.getCanvasSelection().getSelectionBounds2D();
        try {
            return rect == null ? null : canvas.getTransform(true).createInverse().createTransformedShape(rect).getBounds2D();
        } catch (NoninvertibleTransformException e) {
            return rect;
        }
    }

    /**
     * Read from the bundle on each call, so a missing key fails here rather than at construction.
     */
    public String getTitle() {
        return bundle.getString("CTL_Title.Text");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField aField;
    private javax.swing.JTextField angleField;
    private javax.swing.JTextField bField;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JTextField cField;
    private javax.swing.JPanel centerPane;
    /**
     * Filled by the center button or typed by hand; leaving both cx and cy empty rotates about the
     * origin.
     */
    private javax.swing.JTextField cxField;
    private javax.swing.JTextField cyField;
    private javax.swing.JTextField dField;
    private javax.swing.JTextField eField;
    private javax.swing.JTextField fField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel10;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToggleButton matrixButton;
    private javax.swing.JPanel matrixPane;
    private javax.swing.JToggleButton rotateButton;
    private javax.swing.JPanel rotatePane;
    private javax.swing.JButton rotateSelectionCenterButton;
    private javax.swing.JToggleButton scaleButton;
    private javax.swing.JCheckBox scaleEqualToSxCheck;
    private javax.swing.JPanel scalePane;
    private javax.swing.JToggleButton skewButton;
    private javax.swing.JPanel skewPane;
    private javax.swing.JTextField skewXField;
    private javax.swing.JTextField skewYField;
    private javax.swing.JTextField sxField;
    /**
     * Read by updateVectorCanvas only while scaleEqualToSxCheck is clear.
     */
    private javax.swing.JTextField syField;
    private javax.swing.JToggleButton translateButton;
    private javax.swing.JPanel translatePane;
    private javax.swing.JTextField txField;
    private javax.swing.JTextField tyField;
    // End of variables declaration//GEN-END:variables

    private void transformButtonActionPerformed(ActionEvent ae) {
        // The command is the clicked button's TRANSFORM_* constant, which is also its card name,
        // so the same string both picks the card and becomes the mode without any lookup.
        String command = ae.getActionCommand();
        
        CardLayout cl = (CardLayout)(centerPane.getLayout());
        cl.show(centerPane, command);
        
        // updateVectorCanvas decides the mode from this field alone, never from which card is
        // currently visible.
        this.transform = command;
    }
}
