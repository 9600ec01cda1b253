/*
 * Shows and edits the fill paint, fill rule and fill opacity of the SVG elements in the canvas
 * selection. refresh reads the computed style of each selected stylable element and shows a value
 * only where every element agrees; it also reloads the URI list with the ids of the document's
 * gradients and patterns. Each widget listener writes one fill property to every stylable selected
 * node through DOMUtilities, inside a single undo transaction, and then refreshes the canvas. The
 * refreshing flag makes listeners ignore widget changes made by refresh, and the editing flag
 * makes refresh return at once while an edit is under way.
 */
package renmevan.sketsa.windows.properties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.DropperTool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.swing.button.ColorChooserButton;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPaint;
import org.w3c.dom.svg.SVGStylable;

/**
 * How to specify a fill value?
 * For Example, using keyword="green";
 * using RGB="rgb(255,149,130)" or RGB%="rgb(100%,54%,40%)" or "#rrggbb"
 * using URI="url(#myGradient)" or "url(patterns.svg#myPattern)"
 */
public class FillProperties extends AbstractGraphicsProperties {
    /**
     * Supplies the localized titles and label texts used in initComponents, looked up by keys such
     * as CTL_Paint.Text.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.windows.properties.FillProperties");
    // Constants
    private final static int PAINT_TYPE_NONE = 0;
    /**
     * Categories returned by determineFillType, which returns -1 for a paint type in none of them;
     * refresh compares these categories rather than raw SVGPaint types, so an RGB colour and
     * currentColor count as the same kind.
     */
    private final static int PAINT_TYPE_COLOR = 1;
    private final static int PAINT_TYPE_URI = 2;

    // Field
    private boolean refreshing;
    /**
     * True while a listener is writing to the DOM, so that refresh returns without overwriting the
     * widgets mid-edit; each catch block clears it before calling refresh, or that refresh would
     * be skipped.
     */
    private boolean editing;
    /**
     * Picks a colour from the canvas and reports it as a "color" property change, which
     * dropperPropertyChange turns into a fill edit; it must share this panel's canvas, so
     * setVectorCanvas passes the canvas on.
     */
    private DropperTool dropperTool;
    
    // SwingUI
    private JButton dropperButton;
    private JScrollPane jScrollPane1;
    private JPanel mainPane;
    private JTextField opacityField;
    private JButton paintColorButton;
    private JRadioButton paintTypeBlankRadio;
    private JRadioButton paintTypeNoneRadio;
    private JComboBox paintURICombo;
    private JComboBox ruleCombo;
    
    /** 
     * Creates new FillProperties Window 
     */
    public FillProperties() {
        // Widgets are built first because initCustomComponents attaches listeners to them and
        // would fail on null fields.
        initComponents();
        initCustomComponents();
        refreshing = false;
        editing = false;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        // The group holds both radios, so selecting the blank radio clears the none radio; refresh
        // and the edit handlers use this to show "not none" without a visible choice.
        ButtonGroup paintButtonGroup = new ButtonGroup();
        paintTypeBlankRadio = new JRadioButton();
        jScrollPane1 = new JScrollPane();
        mainPane = new JPanel();
        JPanel jPanel1 = new JPanel();
        paintTypeNoneRadio = new JRadioButton();
        paintColorButton = new ColorChooserButton();
        paintURICombo = new JComboBox<>();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        dropperButton = new JButton();
        JPanel jPanel2 = new JPanel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        ruleCombo = new JComboBox<>();
        opacityField = new JTextField();
        JPanel jPanel3 = new JPanel();

        // The blank radio joins the group but is placed in no panel, so it only serves to deselect
        // the none radio.
        paintButtonGroup.add(paintTypeBlankRadio);

        setLayout(new java.awt.BorderLayout());

        mainPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        mainPane.setLayout(new java.awt.GridBagLayout());

        // Paint panel grid: column 0 holds labels, column 1 the controls, column 2 the dropper
        // button beside the colour button.
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundle.getString("CTL_Paint.Text")), BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        paintButtonGroup.add(paintTypeNoneRadio);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(paintTypeNoneRadio, gridBagConstraints);

        paintColorButton.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel1.add(paintColorButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        // The URI combo spans columns 1 and 2, so it lines up with the colour button plus the
        // dropper button on the row above.
        jPanel1.add(paintURICombo, gridBagConstraints);

        jLabel1.setText(bundle.getString("CTL_Color.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel4.setText(bundle.getString("CTL_URI.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel1.add(jLabel4, gridBagConstraints);

        jLabel5.setText(bundle.getString("CTL_None.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(jLabel5, gridBagConstraints);

        dropperButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/canvas/tool/dropper.png")));
        dropperButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel1.add(dropperButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        mainPane.add(jPanel1, gridBagConstraints);

        jPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(bundle.getString("CTL_Properties.Text")), BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jLabel2.setText(bundle.getString("CTL_Rule.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 6);
        jPanel2.add(jLabel2, gridBagConstraints);

        jLabel3.setText(bundle.getString("CTL_Opacity.Text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 6);
        jPanel2.add(jLabel3, gridBagConstraints);

        // Item order matters: ruleComboItemStateChanged maps index 0 to nonzero and 1 to evenodd,
        // and refresh selects by the same indexes.
        ruleCombo.setModel(new DefaultComboBoxModel<>(new String[]{"nonzero", "evenodd"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        jPanel2.add(ruleCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(6, 0, 0, 0);
        jPanel2.add(opacityField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(jPanel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 1.0;
        // The empty third panel has weighty 1.0, so it takes all spare height and keeps the paint
        // and properties panels at the top.
        mainPane.add(jPanel3, gridBagConstraints);

        jScrollPane1.setViewportView(mainPane);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Each listener forwards to a private handler; the ones that edit return early while
     * refreshing is set.
     */
    private void initCustomComponents() {
        paintTypeNoneRadio.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                paintTypeNoneRadioActionPerformed(evt);
            }
        });

        paintColorButton.setFocusPainted(false);
        paintColorButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                paintColorButtonActionPerformed(evt);
            }
        });

        dropperButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dropperButtonActionPerformed(evt);
            }
        });        

        paintURICombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                paintURIComboItemStateChanged(evt);
            }
        });

        ruleCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                ruleComboItemStateChanged(evt);
            }
        });

        opacityField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                opacityFieldActionPerformed(evt);
            }
        });

        String prototypeDisplayValue = "none";
        // Swing sizes both combos from the width of "none" rather than from their longest item, so
        // long gradient ids do not widen the panel.
        paintURICombo.setPrototypeDisplayValue(prototypeDisplayValue);
        ruleCombo.setPrototypeDisplayValue(prototypeDisplayValue);
        
        dropperTool = new DropperTool();
        dropperTool.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                dropperPropertyChange(evt);
            }
        });

    }

    /**
     * Keeps the dropper tool on the same canvas as the panel, so colours it picks come from the
     * document being edited.
     */
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        super.setVectorCanvas(canvas);
        dropperTool.setVectorCanvas(canvas);
    }    
    
    @Override
    public void refresh() {
        // Skipping during an edit stops the widgets from being reset while a handler is still
        // writing the new value.
        if (editing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        // Set before refreshURIData, so the combo selection events caused by rebuilding and
        // reselecting are ignored by the handlers.
        refreshing = true;

        SVGPaint paintType = null;
        Color paintColor = null;
        String paintURI = null;
        String rule = null;
        String opacity = null;

        boolean multiPaintType = false;
        boolean multiPaintColor = false;
        boolean multiPaintURI = false;
        boolean multiRule = false;
        boolean multiOpacity = false;

        // Rebuilds the URI list from the current document before the selection is read, so
        // setSelectedItem below can find ids of gradients added since the last refresh.
        refreshURIData();

        // Entries that are not stylable SVG elements are skipped and do not affect any shared
        // value.
        for (int i = 0; i < selectionList.size(); i++) {
            if (selectionList.get(i) instanceof SVGElement) {
                SVGElement element = (SVGElement) selectionList.get(i);

                // check if this is a SVGStylable
                if (element instanceof SVGStylable) {
                    // The document element is cast to the standard DOM CSS ViewCSS so the computed
                    // style is read, which includes inherited and style-sheet values and not only
                    // the element's own fill attribute.
                    ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
                    CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);

                    // Once a property is found to differ it is not read again for later elements;
                    // the flag alone decides what refresh shows.
                    if (!multiPaintType) {
                        try {
                            SVGPaint svgPaint = (SVGPaint) computedStyle.getPropertyCSSValue("fill");

                            if (paintType == null) {
                                // The first stylable element's paint becomes the reference, so
                                // refType equals type on the first pass.
                                paintType = svgPaint; //init
                            }

                            // Two elements match only if their fills fall in the same category;
                            // for example a red fill and a currentColor fill are both
                            // PAINT_TYPE_COLOR and go on to compare colours.
                            int refType = determineFillType(paintType);
                            int type = determineFillType(svgPaint);

                            if (refType == type) {
                                if (refType == PAINT_TYPE_COLOR) {
                                    Color color = null;
                                    if (svgPaint.getPaintType() == SVGPaint.SVG_PAINTTYPE_RGBCOLOR) {
                                        // For an RGB-with-ICC paint neither branch below runs, so
                                        // color stays null for that element.
                                        color = ColorConvertion.getColor(svgPaint);
                                    } else if (svgPaint.getPaintType() == svgPaint.SVG_PAINTTYPE_CURRENTCOLOR) {
                                        // ok, we should evaluate inheritance color? for now lets take the cssText as-is
                                        color = ColorConvertion.getColor(svgPaint.getCssText());
                                    }
                                    // The first non-null colour becomes the reference; a null
                                    // colour from an earlier element does not block this, because
                                    // the check runs on every pass.
                                    if (paintColor == null) {
                                        paintColor = color; //init
                                    }

                                    // With a null reference nothing is compared, so null colours
                                    // alone never mark the selection as mixed.
                                    if (paintColor != null && !paintColor.equals(color)) {
                                        multiPaintColor = true;
                                    }

                                } else if (refType == PAINT_TYPE_URI) {
                                    // use CSS value
                                    String fillValue = computedStyle.getPropertyValue("fill");
                                    // url(#grad1) or url(foo.svg#grad1) or (#grad2)
                                    int hashIndex = fillValue.lastIndexOf("#");
                                    // Keeps the text between the last '#' and the closing
                                    // parenthesis; for "url(#grad1)" hashIndex is 4 and the length
                                    // is 11, so substring(5, 10) gives "grad1", the id form the
                                    // URI combo lists.
                                    fillValue = fillValue.substring(hashIndex+1, fillValue.length()-1);

                                    if (paintURI == null) {
                                        paintURI = fillValue; //init
                                    }

                                    // Ids are compared exactly, so two fills pointing at different
                                    // gradients mark the URI as mixed.
                                    if (!paintURI.equals(fillValue)) {
                                        multiPaintURI = true;
                                    }
                                }
                            } else {
                                // Differing fill categories make every paint widget show blank,
                                // since no single colour or URI applies to all.
                                multiPaintType = true;
                                multiPaintColor = true;
                                multiPaintURI = true;
                            }
                        } catch (DOMException ex) {
                            // A fill that cannot be read as an SVGPaint is treated the same as a
                            // mixed selection.
                            multiPaintType = true;
                            multiPaintColor = true;
                            multiPaintURI = true;
                        }
                    }
                    if (!multiRule) {
                        try {
                            // Rule values are compared as text; refresh later maps them to combo
                            // indexes without regard to case.
                            String ruleValue = computedStyle.getPropertyValue("fill-rule");
                            if (rule == null) {
                                rule = ruleValue; //init
                            }
                            if (!rule.equals(ruleValue)) {
                                multiRule = true;
                            }
                        } catch (DOMException dex) {
                            multiRule = true;
                        }
                    }
                    if (!multiOpacity) {
                        try {
                            // Opacity is kept as the computed text, so differing spellings of the
                            // same number count as mixed.
                            String opacityValue = computedStyle.getPropertyValue("fill-opacity");
                            if (opacity == null) {
                                opacity = opacityValue; //init
                            }
                            if (!opacity.equals(opacityValue)) {
                                multiOpacity = true;
                            }
                        } catch (DOMException dex) {
                            multiOpacity = true;
                        }
                    }
                }
            }
        } // end of selectionList, updating the UI

        // The none radio is selected only when every element has a fill of type none; in any other
        // case, including an empty or mixed selection, the hidden blank radio is selected instead.
        if (!multiPaintType && paintType != null) {
            if (paintType.getPaintType() == SVGPaint.SVG_PAINTTYPE_NONE) {
                paintTypeNoneRadio.setSelected(true);
            } else {
                paintTypeBlankRadio.setSelected(true);
            }
        } else {
            paintTypeBlankRadio.setSelected(true);
        }

        // The colour button shows a colour only when all elements share one paint category and one
        // colour; otherwise it is set to null.
        if (!multiPaintType && !multiPaintColor && paintColor != null) {
            ((ColorChooserButton)paintColorButton).setColor(paintColor);
        } else {
            ((ColorChooserButton)paintColorButton).setColor(null);
        }


        // Index -1 leaves the combo with no visible selection for mixed, non-URI or empty
        // selections.
        if (!multiPaintType && !multiPaintURI && paintURI != null) {
            paintURICombo.setSelectedItem(paintURI);
        } else {
           paintURICombo.setSelectedIndex(-1);
        }

        // For example "evenodd" selects index 1; any other text leaves the combo blank.
        if (!multiRule && rule != null) {
            if (rule.equalsIgnoreCase("nonzero")) {
                ruleCombo.setSelectedIndex(0);
            } else if (rule.equalsIgnoreCase("evenodd")) {
                ruleCombo.setSelectedIndex(1);
            } else {
                ruleCombo.setSelectedIndex(-1);
            }
        } else {
            ruleCombo.setSelectedIndex(-1);
        }

        // An empty field stands for mixed or missing opacity; pressing Enter on it sends empty
        // text to opacityFieldActionPerformed.
        if (!multiOpacity && opacity != null) {
            opacityField.setText(opacity);
        } else {
            opacityField.setText("");
        }


        // Cleared last, so every widget update above happens while the handlers still ignore
        // events.
        refreshing = false;
    }
    
    private void refreshURIData() {
        // The model is emptied and refilled on every refresh, so the list matches the document
        // exactly, in order: linear gradients, radial gradients, then patterns.
        DefaultComboBoxModel model = (DefaultComboBoxModel)paintURICombo.getModel();
        model.removeAllElements();
        Document doc = canvas.getSVGDocument();

        // linearGradient
        NodeList nodeList = doc.getElementsByTagNameNS("http://www.w3.org/2000/svg", "linearGradient");
        addToModel(nodeList);

        // radialGradient
        nodeList = doc.getElementsByTagNameNS("http://www.w3.org/2000/svg", "radialGradient");
        addToModel(nodeList);

        // pattern
        nodeList = doc.getElementsByTagNameNS("http://www.w3.org/2000/svg", "pattern");
        addToModel(nodeList);
    }


    /**
     * Each node is cast to SVGElement and its id appended; the ids are what the URI handler wraps
     * as url(#id).
     */
    private void addToModel(NodeList nodeList) {
        DefaultComboBoxModel model = (DefaultComboBoxModel)paintURICombo.getModel();
        for (int i=0; i<nodeList.getLength(); i++) {
            SVGElement elt = (SVGElement)nodeList.item(i);
            model.addElement(elt.getId());
        }
    }
    // helper
    private int determineFillType(SVGPaint svgPaint) {
       int paintType = -1;

        switch (svgPaint.getPaintType()) {
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR:
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR:
            case SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR: 
                paintType = PAINT_TYPE_COLOR;
                break;
            case SVGPaint.SVG_PAINTTYPE_NONE:
                paintType = PAINT_TYPE_NONE;
                break;
            case SVGPaint.SVG_PAINTTYPE_URI:
            case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_NONE:
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
                paintType = PAINT_TYPE_URI;
                break;

            default:
                break;
        }        
        return paintType;
    }

    /**
     * Shared by the colour button and the dropper: writes the colour as a hex string to the fill
     * of every stylable selected node, then syncs the widgets to the new colour.
     */
    private void changeFillColor(Color color) {
        String attr = "fill";

        // Set before the DOM writes so any refresh triggered during them returns early.
        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();

        // All nodes change inside one transaction, so a single undo restores the fill of the whole
        // selection.
        undoManager.start("Change Fill color");

        try {
            String hexColor = ColorConvertion.toHexString(color);

            for (int i=0; i < selectionList.size(); i++) {
                Node node = (Node)selectionList.get(i);
                // node shouldn't be null
                if (node instanceof SVGStylable) {
                    DOMUtilities.updateProperty((SVGStylable)node, null, attr, hexColor);
                }
            }

            // Setting a colour leaves the none state and clears the URI combo, so the widgets show
            // only the colour just applied.
            paintTypeBlankRadio.setSelected(true);
            paintURICombo.setSelectedIndex(-1);
            ((ColorChooserButton)paintColorButton).setColor(color);

        } catch (Exception ex) {
            // On failure the widgets are reloaded from the DOM; the finally block still runs after
            // this return, closing the undo transaction and refreshing the canvas.
            editing = false;
            refresh(); //refresh to be safe
            return;
        }
        finally {
            // Runs on both success and failure, so each start is matched by exactly one end.
            undoManager.end();

            editing = false;

            if (canvas != null) {
                canvas.refresh();
            }
        }
    }

    /**
     * Sets the fill of every stylable selected node to "none" and clears the colour and URI
     * widgets to match.
     */
    private void paintTypeNoneRadioActionPerformed(ActionEvent evt) {
        // Selecting the radio from refresh fires this listener, so the flag keeps refresh from
        // writing back the value it just read.
        if (refreshing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        // With an empty selection nothing is changed and no undo transaction is opened.
        if (selectionList.isEmpty()) {
            return;
        }

        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Change Fill none");

        final String attr = "fill";

        try {
            for (int i=0; i < selectionList.size(); i++) {
                Node node = (Node)selectionList.get(i);
                // node shouldn't be null
                if (node instanceof SVGStylable) {
                    DOMUtilities.updateProperty((SVGStylable)node, null, attr, "none");
                }
            }

            ((ColorChooserButton)paintColorButton).setColor(null);
            paintURICombo.setSelectedIndex(-1);

        } catch (DOMException ex) {
            editing = false;
            refresh(); //refresh to be safe
            return;
        }
        finally {
            undoManager.end();

            editing = false;

            if (canvas != null) {
                canvas.refresh();
            }
        }
    }

    /**
     * Reads the colour now shown on the button and applies it to the selection; a null colour
     * leaves the fill untouched.
     */
    private void paintColorButtonActionPerformed(ActionEvent evt) {
        if (refreshing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        if (selectionList.isEmpty()) {
            return;
        }

        Color newColor = ((ColorChooserButton)paintColorButton).getColor();

        if (newColor == null) {
            return;
        }

        changeFillColor(newColor);        
    }    

    /**
     * Writes the chosen gradient or pattern id to the fill of each stylable selected node, for
     * example "grad1" as "url(#grad1)".
     */
    private void paintURIComboItemStateChanged(ItemEvent evt) {
        // Changing the selection fires a DESELECTED event for the old item as well as a SELECTED
        // one for the new, so only the latter is handled, to avoid writing twice.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        if (refreshing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        if (selectionList.isEmpty()) {
            return;
        }

        JComboBox combo = (JComboBox)evt.getSource();
        String newUri = (String)combo.getSelectedItem();
        final String attr = "fill";

        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();

        undoManager.start("Change Fill URI");

        try {
            for (int i=0; i < selectionList.size(); i++) {
                Node node = (Node)selectionList.get(i);
                // node shouldn't be null
                if (node instanceof SVGStylable) {
                    // A null selected item is written as "none" rather than as an empty url.
                    if (newUri == null) {
                        DOMUtilities.updateProperty((SVGStylable)node, null, attr, "none");
                    } else {
                        DOMUtilities.updateProperty((SVGStylable)node, null, attr, "url(#" + newUri + ")");
                    }
                }
            }

            // A URI fill is neither none nor a colour, so the hidden blank radio is selected and
            // the colour button cleared.
            paintTypeBlankRadio.setSelected(true);
            ((ColorChooserButton)paintColorButton).setColor(null);

        } catch (Exception ex) {
            editing = false;
            refresh(); //refresh to be safe
            return;
        }
        finally {
            undoManager.end();

            editing = false;

            if (canvas != null) {
                canvas.refresh();
            }
        }
       
    }
    
    /**
     * Makes the dropper the canvas's active tool; the colour then arrives later through
     * dropperPropertyChange, not from this method.
     */
    private void dropperButtonActionPerformed(ActionEvent evt) {
       if (canvas == null) {
           return;
       }
       
       canvas.setTool(dropperTool);
       canvas.repaint();
    }
    
    private void dropperPropertyChange(PropertyChangeEvent evt) {
        // Other property changes of the tool are ignored; only the picked colour is applied.
        if (!evt.getPropertyName().equals("color")) {
            return;
        }
        
        if (refreshing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        if (selectionList.isEmpty()) {
            return;
        }
        
        // The colour is read from the tool rather than from the event, then applied with the same
        // path as the colour button.
        Color newColor = dropperTool.getColor();
        
        if (newColor == null) {
            return;
        }

        changeFillColor(newColor);        
    }    
    

    /**
     * Writes the fill rule chosen in the combo to every stylable selected node.
     */
    private void ruleComboItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        if (refreshing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        if (selectionList.isEmpty()) {
            return;
        }

        JComboBox combo = (JComboBox)evt.getSource();
        // The index follows the model order set in initComponents: 0 is nonzero, 1 is evenodd, -1
        // means no selection.
        int index = combo.getSelectedIndex();
        final String attr = "fill-rule";

        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();

        undoManager.start("Change Fill rule");

        try {
            for (int i=0; i < selectionList.size(); i++) {
                Node node = (Node)selectionList.get(i);
                // node shouldn't be null
                if (node instanceof SVGStylable) {

                    switch (index) {
                        case 0: //nonzero, this will remove the attribute
                            // A null value removes the property so the element falls back to the
                            // default rule rather than storing it explicitly.
                            DOMUtilities.updateProperty((SVGStylable)node, null, attr, null);
                            break;
                        case 1: //evenodd
                            DOMUtilities.updateProperty((SVGStylable)node, null, attr, "evenodd");
                            break;
                        // With no selection no node changes, but the undo transaction and the
                        // canvas refresh still run.
                        default: //index == -1
                            // do nothing
                    }
                }
            }

        } catch (Exception ex) {
            editing = false;
            refresh(); //refresh to be safe
            return;
        }
        finally {
            undoManager.end();

            editing = false;

            if (canvas != null) {
                canvas.refresh();
            }
        }
    }
    
    /**
     * Parses the field as a number, checks that it lies between 0 and 1 and writes it as
     * fill-opacity to every stylable selected node.
     */
    private void opacityFieldActionPerformed(ActionEvent evt) {
        if (refreshing) {
            return;
        }

        if (canvas == null) {
            return;
        }

        if (selectionList.isEmpty()) {
            return;
        }

        final String attr = "fill-opacity";

        editing = true;

        DOMUndoManager undoManager = canvas.getUndoManager();

        undoManager.start("Change Fill opacity");

        try {
            boolean isDefault = false;
            // The trimmed text is what gets written, so " 0.5 " is stored as "0.5".
            String opacityText = opacityField.getText().trim();
            Number number = DataTypeUtilities.validateNumber(opacityText);

            // For example 1.5 or -0.2 throws here before any node changes, and the catch block
            // shows this message.
            if (number.floatValue() < 0 || number.floatValue() > 1f) {
                throw new RuntimeException("Valid opacity value 0.0(fully transparent) - 1.0(fully opaque)");
            }

            // An opacity of exactly 1 is the default, so the property is removed rather than
            // stored; "1.0" and "1" both end here.
            if (number.floatValue() == 1f) {
                isDefault = true;
            }

            for (int i = 0; i < selectionList.size(); i++) {
                Node node = (Node) selectionList.get(i);
                // node shouldn't be null
                if (node instanceof SVGStylable) {
                    if (isDefault) { // setting default value should remove the property
                        DOMUtilities.updateProperty((SVGStylable) node, null, attr, null);
                    } else {
                        DOMUtilities.updateProperty((SVGStylable) node, null, attr, opacityText);
                    }
                }
            }
                        
        } catch (Exception ex) {
            editing = false;
            // The exception message, whether from the range check or from the number validation,
            // is shown in an error dialog before refresh puts the previous value back into the
            // field.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            refresh(); //refresh to be safe
            return;
        }
        finally {
           undoManager.end();

            editing = false;

            if (canvas != null) {
                canvas.refresh();
            }
        }    
    }
}
