/*
 * Builds the settings panel for a new SVG document and turns its choices into a Batik SVG DOM. The
 * panel has a geometry group (preset size, unit, width, height) and a rendering group with five
 * hint combos. Picking a preset writes its unit and dimensions into the other controls. Changing
 * the unit rescales the typed values from the unit held in the shared oldUnit field.
 * createSVGDocument reads the width and height that validateValue last parsed, so validateValue
 * must run first; updateSVGProperties then writes only the non-default rendering hints onto an
 * existing document's root.
 */
package renmevan.sketsa.tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import renmevan.sketsa.options.GeneralOptions;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.UnitConversion;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGStylable;

/**
 * Configuration panel for a new document creation dialog.
 */
public class NewDocumentPane extends JPanel {    
    // shared unique bundle
    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.tool.NewDocumentPane");

    /**
     * Rows are added in the same order as sizeCombo's items, so a combo index can be used directly
     * as a list index. Row 0 is the custom entry, and the "--" rows have empty width, height and
     * unit.
     */
    private List<String[]> sizeList;    // list of name, width, height, unit
    /**
     * Entries follow unitCombo's item order. Element 1 of each pair is the abbreviation that is
     * both appended to SVG lengths and passed to UnitConversion.
     */
    private List<String[]> unitList;    // list of user unit which is name, abbr
    /**
     * Abbreviation of the unit the width and height text is currently written in. The unit
     * listener converts from it and then overwrites it with the newly selected unit.
     */
    private String oldUnit;

    /**
     * Resolution passed to every UnitConversion.convert call; nothing in this class changes it.
     */
    private int dpi = 96;
    
    /**
     * Set only by validateValue. It holds the Java default 0 before that runs, and -1 if parsing
     * the width text failed.
     */
    private float width;
    private float height; 


    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox colorInterpolationCombo;
    private javax.swing.JComboBox colorRenderingCombo;
    private javax.swing.JPanel geometryPane;
    private javax.swing.JTextField heightField;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JComboBox imageRenderingCombo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel renderingPane;
    private javax.swing.JComboBox shapeRenderingCombo;
    private javax.swing.JComboBox sizeCombo;
    private javax.swing.JComboBox textRenderingCombo;
    private javax.swing.JComboBox unitCombo;
    private javax.swing.JTextField widthField;
    private javax.swing.JLabel widthLabel;
    // End of variables declaration//GEN-END:variables
    
    /** Creates a new instance of NewDocumentPane */
    public NewDocumentPane() {
        // initComponents must run first because initCustomComponents fills and wires the combos
        // and fields that it creates.
        initComponents();
        initCustomComponents();       
    }
    
    /**
     * Creates every control and lays them out as two titled GridBagLayout groups, geometry above
     * rendering. All label texts come from the shared bundle, so a missing key makes getString
     * throw MissingResourceException during construction.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        geometryPane = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        widthLabel = new javax.swing.JLabel();
        heightLabel = new javax.swing.JLabel();
        sizeCombo = new renmevan.swing.combo.SeparatorComboBox();
        unitCombo = new javax.swing.JComboBox();
        widthField = new javax.swing.JTextField();
        heightField = new javax.swing.JTextField();
        renderingPane = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        colorInterpolationCombo = new javax.swing.JComboBox();
        colorRenderingCombo = new javax.swing.JComboBox();
        shapeRenderingCombo = new javax.swing.JComboBox();
        textRenderingCombo = new javax.swing.JComboBox();
        imageRenderingCombo = new javax.swing.JComboBox();

        // The 12-pixel empty border pads the whole panel; each group adds its own titled border
        // around a further inner padding.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        setLayout(new java.awt.GridBagLayout());

        geometryPane.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CTL_GeometryProperty.Text")), javax.swing.BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        geometryPane.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText(bundle.getString("CTL_Size.Text"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 6);
        geometryPane.add(jLabel1, gridBagConstraints1);

        jLabel7.setText(bundle.getString("CTL_Unit.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        geometryPane.add(jLabel7, gridBagConstraints1);

        widthLabel.setText(bundle.getString("CTL_Width.text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        geometryPane.add(widthLabel, gridBagConstraints1);

        heightLabel.setText(bundle.getString("CTL_Height.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        geometryPane.add(heightLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        geometryPane.add(sizeCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        geometryPane.add(unitCombo, gridBagConstraints1);

        // Ten columns fixes the preferred width of the value column; heightField fills
        // horizontally, so it matches that width. The starting text 400 is replaced once
        // initCustomComponents selects the Default preset.
        widthField.setColumns(10);
        widthField.setText("400");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.8;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        geometryPane.add(widthField, gridBagConstraints1);

        heightField.setText("400");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        geometryPane.add(heightField, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        // With no grid position set, the geometry group lands in the first cell, and weightx 1.0
        // lets it take all extra horizontal space.
        add(geometryPane, gridBagConstraints1);

        renderingPane.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CTL_RenderingProperty.Text")), javax.swing.BorderFactory.createEmptyBorder(6, 12, 12, 12)));
        renderingPane.setLayout(new java.awt.GridBagLayout());

        jLabel2.setText(bundle.getString("CTL_TextRendering.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        renderingPane.add(jLabel2, gridBagConstraints1);

        jLabel3.setText(bundle.getString("CTL_ShapeRendering.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        renderingPane.add(jLabel3, gridBagConstraints1);

        jLabel4.setText(bundle.getString("CTL_ColorInterpolation.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 6);
        renderingPane.add(jLabel4, gridBagConstraints1);

        jLabel5.setText(bundle.getString("CTL_ColorRendering.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        renderingPane.add(jLabel5, gridBagConstraints1);

        jLabel6.setText(bundle.getString("CTL_ImageRendering.Text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 6);
        renderingPane.add(jLabel6, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        renderingPane.add(colorInterpolationCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        renderingPane.add(colorRenderingCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        renderingPane.add(shapeRenderingCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        renderingPane.add(textRenderingCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(6, 0, 0, 0);
        renderingPane.add(imageRenderingCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(12, 0, 0, 0);
        // Placed in row 1, under the geometry group, with a 12-pixel gap above.
        add(renderingPane, gridBagConstraints1);

    }//GEN-END:initComponents
        
    /**
     * Builds the preset and unit tables, fills the combos, wires the listeners that keep size,
     * unit and fields in step, and then picks the starting selections. The listeners are attached
     * after the items are added, so the automatic selection of each first item fires none of them.
     */
    private void initCustomComponents() {
        GeneralOptions opts = GeneralOptions.getInstance();
        
        sizeList = new ArrayList<String[]>();
        // Index 0 is treated as "custom" by both listeners, so this row must stay first.
        sizeList.add(new String[] { "Custom", "", "", ""});
        // Float.toString always yields at least three characters, such as 0.0. That means the
        // length check in the size listener always lets these default values through into the
        // fields.
        sizeList.add(new String[] { "Default", 
                Float.toString(opts.getDefaultSVGWidth()), 
                Float.toString(opts.getDefaultSVGHeight()), 
                "px"});
        sizeList.add(new String[] {"--", "", "", ""});
        sizeList.add(new String[] { "640 x 480", "640", "480", "px"});
        sizeList.add(new String[] { "800 x 600", "800", "600", "px"});
        sizeList.add(new String[] { "1024 x 768", "1024", "768", "px"});
        sizeList.add(new String[] {"--", "", "", ""});
        sizeList.add(new String[] { "234 x 60 [Half Banner]", "234", "60", "px"});
        sizeList.add(new String[] { "468 x 60 [Banner]", "468", "60", "px"});
        sizeList.add(new String[] { "728 x 90 [Banner Leaderboard]", "728", "90", "px"});
        sizeList.add(new String[] { "120 x 240 [Vertical Banner]", "120", "240", "px"});
        sizeList.add(new String[] { "120 x 600 [Banner Skyscraper]", "120", "600", "px"});
        sizeList.add(new String[] { "160 x 600 [Banner Wide Skyscraper]", "160", "600", "px"});
        sizeList.add(new String[] { "125 x 125 [Web Button]", "125", "125", "px"});
        sizeList.add(new String[] { "--", "", "", ""});
        // Paper sizes are stored in millimetres or inches. Choosing one switches the unit combo to
        // that unit before the numbers are written.
        sizeList.add(new String[] { "A3", "297.01", "419.950", "mm"});
        sizeList.add(new String[] { "A4", "209.97", "297.01", "mm"});
        sizeList.add(new String[] { "A5", "148.51", "209.97", "mm"});
        sizeList.add(new String[] { "A6", "104.99", "148.51", "mm"});
        sizeList.add(new String[] { "B4", "250.02", "352.98", "mm"});
        sizeList.add(new String[] { "B5", "176.02", "250.00", "mm"});
        sizeList.add(new String[] { "US-Letter", "8.50", "11.00", "in"});
        sizeList.add(new String[] { "US-Legal", "8.50", "14.00", "in"});
        sizeList.add(new String[] {"--", "", "", ""});
        sizeList.add(new String[] { "CD Cover [120.99 x 119.97 mm]", "120.99", "119.97", "mm"});
        
        
        unitList = new ArrayList<String[]>();
        unitList.add(new String[] {"pixel", "px"});
        unitList.add(new String[] {"millimeter", "mm"});
        unitList.add(new String[] {"centimeter", "cm"});
        unitList.add(new String[] {"inch", "in"});
        unitList.add(new String[] {"point", "pt"});
        
        // Adding the first item to an empty JComboBox selects it. unitCombo therefore starts on
        // pixel, which matches the initial oldUnit of px.
        for (int i = 0; i < unitList.size(); i++) {
            String [] item = unitList.get(i);
            unitCombo.addItem(item[0]);
        }        
        
        for (int i = 0; i < sizeList.size(); i++) {
            String [] item = sizeList.get(i);
            sizeCombo.addItem(item[0]);
        }
        
        // Copies a chosen preset into the unit combo and the two fields. Custom leaves everything
        // as typed.
        sizeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one, so returning on DESELECTED makes the handler act once per change.
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }

                int index = sizeCombo.getSelectedIndex();
                // Custom has no values of its own; the fields keep whatever the user typed.
                if (index == 0) {
                    // custom
                    return;
                }
                String item[] = sizeList.get(index);
                String unit = item[3];
                // Separator rows have an empty unit, so picking one falls back to pixels.
                if (unit.length() < 1) {
                    unit = "px";
                }
                // setSelectedIndex fires the unit listener at once when the unit actually changes,
                // converting the current field text. The preset numbers are written only
                // afterwards, so they are not rescaled. Example: choosing A4 (index 16) selects
                // millimeter (index 1), converts the current text from oldUnit to mm, and then
                // sets 209.97 and 297.01.
                for (int i = 0; i < unitList.size(); i++) {
                    if (unit.equals(unitList.get(i)[1])) {
                        unitCombo.setSelectedIndex(i);
                        break;
                    }
                }
                // Separator rows have empty width and height, so they leave the fields untouched.
                // Every listed preset value is longer than one character.
                if (item[1].length() > 1) {
                    widthField.setText(item[1]);
                }
                if (item[2].length() > 1) {
                    heightField.setText(item[2]);
                }
            }
        });
        // Rescales both fields from oldUnit to the newly chosen unit, so the same physical size is
        // kept when only the unit changes.
        unitCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                int index = unitCombo.getSelectedIndex();
                String unit = unitList.get(index)[1];
                try {
                    // If the text does not parse, for example empty or "abc", the exception goes
                    // to the catch and is shown as an error dialog. When only the height fails,
                    // the width has already been converted.
                    float value = Float.parseFloat(widthField.getText());
                    widthField.setText(Float.toString((float)UnitConversion.convert(value, oldUnit, unit, dpi)));
                    value = Float.parseFloat(heightField.getText());
                    heightField.setText(Float.toString((float)UnitConversion.convert(value, oldUnit, unit, dpi)));
                } catch (Exception ex) {
                   JOptionPane.showMessageDialog(NewDocumentPane.this,
                           ex.getMessage(),
                           bundle.getString("MSG_Exception.Title"),
                           JOptionPane.ERROR_MESSAGE);
                }
                // Runs whether or not conversion succeeded, so the next unit change converts from
                // this unit.
                oldUnit = unit;
            }
        });
        
        // JTextField fires an ActionEvent when Enter is pressed, so confirming an edited value
        // moves the preset to Custom. Selecting index 0 then runs the size listener, which returns
        // straight away and leaves the typed values alone.
        ActionListener sizeActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (sizeCombo.getSelectedIndex() != 0) {
                    sizeCombo.setSelectedIndex(0); // set to custom
                }
            }
        };
        widthField.addActionListener(sizeActionListener);
        heightField.addActionListener(sizeActionListener);
        
        // Must be set before any unit change, because the unit listener converts from this value.
        oldUnit = "px";
        // Fires the size listener. Pixel is already selected, so no conversion runs, and the
        // fields receive the default width and height from GeneralOptions.
        sizeCombo.setSelectedIndex(1);
        
        // sRGB at index 1 is the value updateSVGProperties skips, so the starting choice adds
        // nothing to the document.
        String [] strs = { "auto","sRGB","linearRGB"};
        DefaultComboBoxModel colorInterpolationModel = new DefaultComboBoxModel(strs);
        colorInterpolationCombo.setModel(colorInterpolationModel);  
        colorInterpolationCombo.setSelectedIndex(1);
        
        // The other four combos start on auto, which updateSVGProperties also skips.
        strs = new String[] {"auto", "optimizeSpeed", "optimizeQuality"};
        DefaultComboBoxModel colorRenderingModel = new DefaultComboBoxModel(strs);
        colorRenderingCombo.setModel(colorRenderingModel); 
        colorRenderingCombo.setSelectedIndex(0);
        
        strs = new String[] {"auto", "optimizeSpeed", "crispEdges", "geometricPrecision"};
        DefaultComboBoxModel shapeRenderingModel = new DefaultComboBoxModel(strs);
        shapeRenderingCombo.setModel(shapeRenderingModel); 
        shapeRenderingCombo.setSelectedIndex(0);

        strs = new String[] {"auto", "optimizeSpeed", "optimizeLegibility", "geometricPrecision"};
        DefaultComboBoxModel textRenderingModel = new DefaultComboBoxModel(strs);
        textRenderingCombo.setModel(textRenderingModel);
        textRenderingCombo.setSelectedIndex(0);

        strs = new String[] {"auto", "optimizeSpeed", "optimizeQuality"};
        DefaultComboBoxModel imageRenderingModel = new DefaultComboBoxModel(strs);
        imageRenderingCombo.setModel(imageRenderingModel);
        imageRenderingCombo.setSelectedIndex(0);        
    }
    
    /**
     * Gets the configuration panel title.
     * @return the configuration panel title
     */
    public String getTitle() {
        // Reads the localized title from the shared bundle on each call.
        return bundle.getString("CTL_Title.Text");
    }
    
    /**
     * Parses the width and height fields.
     */
    public void validateValue() {
        // Both values are reset to -1 first, so a failed parse never leaves a value from an
        // earlier call. Example: width "12.5" and height "x" leave width 12.5 and height -1, then
        // throw with the height message.
        width = -1;
        height = -1;
        try {
            width = Float.parseFloat(widthField.getText());
        
        } catch (NumberFormatException ex) {
            // Only the localized message is kept; the NumberFormatException is not attached.
            // Float.parseFloat also accepts text such as "-5", "1e3" or "NaN", and those pass this
            // check.
            throw new RuntimeException(bundle.getString("MSG_InvalidWidth.Text"));
        }
        
        try {
            height = Float.parseFloat(heightField.getText());
        } catch (NumberFormatException ex) {
            throw new RuntimeException(bundle.getString("MSG_InvalidHeight.Text"));
        }
    }
    
    /**
     * Creates an SVG document with the specified
     * parameters.
     * @return the empty SVGDocument
     */
    public SVGDocument createSVGDocument() {
        // Batik's implementation creates the document with an svg root in the SVG namespace. The
        // cast relies on it returning an SVGDocument.
        DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
        String svgNS = SVGDOMImplementation.SVG_NAMESPACE_URI;
        SVGDocument doc = (SVGDocument)impl.createDocument(svgNS, "svg", null);
        Element svgRoot = doc.getDocumentElement();
            
        // reassign each root attribute value, including namespace declarations
        NamedNodeMap attrMap = svgRoot.getAttributes();
        for (int i=0; i < attrMap.getLength(); i++) {
            Attr attr = (Attr)attrMap.item(i);
            attr.setValue(attr.getValue());
        }

        // insert creator comment
        Comment comment = doc.createComment("Created with Sketsa SVG Editor (http://www.vendor.example)");
        // Inserted at document level before the root, so it precedes the svg element when
        // serialized.
        doc.insertBefore(comment, svgRoot);

        // we need to set attributes
        int index = unitCombo.getSelectedIndex();
        String unit = unitList.get(index)[1];
        // Float.toString output is joined directly with the abbreviation. For example, 400 in
        // pixels gives "400.0px", and A4 width gives "209.97mm".
        svgRoot.setAttributeNS(null, "width", Float.toString(width) + unit);
        svgRoot.setAttributeNS(null, "height",Float.toString(height) + unit);
        svgRoot.setAttributeNS(null, "version", "1.0");
        svgRoot.setAttributeNS(null, "baseProfile", "full");
        return doc;
    }
    
    /**
     * Modify the specified SVG document properties.
     */
    public void updateSVGProperties(SVGDocument doc) {
        
        // The cast needs a root element that implements SVGStylable, as Batik's SVG root does.
        // Every property is written with a null namespace argument.
        Element svgRoot = doc.getDocumentElement();
        SVGStylable stylable = (SVGStylable)svgRoot;
        
        String value = (String)colorInterpolationCombo.getSelectedItem();
        // sRGB is the combo's starting choice and is not written. Only auto or linearRGB reach the
        // document.
        if (!value.equals("sRGB")) {
            DOMUtilities.updateProperty(stylable, null, "color-interpolation", value);
        }
        
        value = (String)colorRenderingCombo.getSelectedItem();
        // For the remaining four hints, auto is skipped and any other choice is written under its
        // SVG property name.
        if (!value.equals("auto")) {
            DOMUtilities.updateProperty(stylable, null, "color-rendering", value);
        }
        
        value = (String)shapeRenderingCombo.getSelectedItem();
        if (!value.equals("auto")) {
            DOMUtilities.updateProperty(stylable, null, "shape-rendering", value);
        }

        value = (String)textRenderingCombo.getSelectedItem();
        if (!value.equals("auto")) {
            DOMUtilities.updateProperty(stylable, null, "text-rendering", value);
        }

        value = (String)imageRenderingCombo.getSelectedItem();
        if (!value.equals("auto")) {
            DOMUtilities.updateProperty(stylable, null, "image-rendering", value);
        }
    }
}
