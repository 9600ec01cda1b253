/*
 * Shows and edits an SVG image element's x, y, width, height, href and preserveAspectRatio in a
 * small Swing form. refreshProperties copies the element's current values into the text fields and
 * combo boxes. Three handlers write user edits back to the DOM: Enter in a geometry field, the
 * Browse button, and a combo selection. Each wraps its writes in one start/end pair on the
 * canvas's DOMUndoManager and then refreshes the canvas. The flags refreshing and editing keep
 * these two directions from triggering each other.
 */
package renmevan.sketsa.windows.properties.geometry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.io.DefaultFileFilter;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.sketsa.util.IOUtilities;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGPreserveAspectRatio;

/**
 * Sketsa SVG Image Geometry
 */
public class ImageGeometryProperties extends ElementGeometryProperties {
    /**
     * True while a handler is writing to the element; refreshProperties returns at once while it
     * is set, so the fields are not reloaded in the middle of a write.
     */
    private boolean editing = false;
    /**
     * True while refreshProperties is filling the widgets; each handler returns early while it is
     * set, so programmatic setText or setSelectedIndex calls are not written back to the DOM.
     */
    private boolean refreshing = false;
    private JPanel attributePane;
    private JButton browseButton;
    private JTextField hField;
    private JTextField hrefField;
    private JLabel jLabel7;
    /**
     * Combo items are matched to SVG constants by position only, through the switch statements in
     * refreshProperties and preserveAspectRatioItemStateChanged.
     */
    private JComboBox preserveAspectRatioAlignCombo;
    private JComboBox preserveAspectRatioMeetOrSliceCombo;
    private JTextField wField;
    private JTextField xField;
    private JTextField yField;
    
    /** Creates a new instance of ImageGeometryProperties */
    public ImageGeometryProperties() {
        // initComponents must run first, because initCustomComponents attaches listeners to the
        // widgets it creates.
        initComponents();
        initCustomComponents();
    }

    /**
     * Lays out a grid. Column 0 holds the labels, and the text fields span columns 1 and 2. Rows 0
     * to 3 are x, y, w and h, and row 4 is the preserveAspectRatio label. Row 5 holds the align
     * combo in column 1 and the meet/slice combo in column 2. Row 6 is href and row 7 is the
     * Browse button.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        attributePane = new JPanel();
        JLabel jLabel2 = new JLabel();
        xField = new JTextField();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        JLabel jLabel6 = new JLabel();
        hrefField = new JTextField();
        browseButton = new JButton();
        jLabel7 = new JLabel();
        preserveAspectRatioAlignCombo = new JComboBox();
        preserveAspectRatioMeetOrSliceCombo = new JComboBox();

        setLayout(new BorderLayout());

        setMinimumSize(new Dimension(150, 200));
        setPreferredSize(new Dimension(150, 200));
        attributePane.setLayout(new GridBagLayout());

        jLabel2.setText("x");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel2, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        attributePane.add(xField, gridBagConstraints1);

        jLabel3.setText("y");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 5);
        attributePane.add(jLabel3, gridBagConstraints1);

        jLabel4.setText("w");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 5);
        attributePane.add(jLabel4, gridBagConstraints1);

        jLabel5.setText("h");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 5);
        attributePane.add(jLabel5, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        attributePane.add(yField, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        attributePane.add(wField, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        attributePane.add(hField, gridBagConstraints1);

        jLabel6.setText("href");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 5);
        attributePane.add(jLabel6, gridBagConstraints1);

        // The href text is read-only; the only way to change it from this panel is the Browse
        // button.
        hrefField.setEditable(false);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // This is the only nonzero weightx in the grid, so extra panel width goes to the columns
        // this field spans rather than leaving the whole grid centered.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        attributePane.add(hrefField, gridBagConstraints1);

        browseButton.setText("Browse");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(5, 0, 0, 0);
        attributePane.add(browseButton, gridBagConstraints1);

        jLabel7.setText("preserveAspectRatio");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        attributePane.add(jLabel7, gridBagConstraints1);

        // Keep this order: index 0 is none and indexes 1 to 9 run xMinYMin through xMaxYMax,
        // matching both switches that convert between indexes and SVGPreserveAspectRatio
        // constants.
        preserveAspectRatioAlignCombo.setModel(new DefaultComboBoxModel(new String[] { "none", "xMinYMin", "xMidYMin", "xMaxYMin", "xMinYMid", "xMidYMid", "xMaxYMid", "xMinYMax", "xMidYMax", "xMaxYMax" }));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 5;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 0, 0, 0);
        attributePane.add(preserveAspectRatioAlignCombo, gridBagConstraints1);

        // Index 0 is meet and index 1 is slice, the same positions the meetOrSlice switches rely
        // on.
        preserveAspectRatioMeetOrSliceCombo.setModel(new DefaultComboBoxModel(new String[] { "meet", "slice" }));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.ipadx = 5;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(2, 5, 0, 0);
        attributePane.add(preserveAspectRatioMeetOrSliceCombo, gridBagConstraints1);

        // Placing the grid at NORTH keeps it at its preferred height at the top of the panel
        // instead of stretching it to fill the panel.
        add(attributePane, BorderLayout.NORTH);

    }
    // </editor-fold>//GEN-END:initComponents

    private void initCustomComponents() {
        
        // One shared listener: pressing Enter in any of the four geometry fields writes all four
        // attributes from their current texts.
        ActionListener fieldActionHandler = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };
        xField.addActionListener(fieldActionHandler);
        yField.addActionListener(fieldActionHandler);
        wField.addActionListener(fieldActionHandler);
        hField.addActionListener(fieldActionHandler);
        
        ActionListener browseActionHandler = new ActionListener() {

            @Override
             public void actionPerformed(ActionEvent evt) {
                browseActionPerformed(evt);
            }           
        };
        browseButton.addActionListener(browseActionHandler);
        
        // Both combos feed the same handler, which reads both selections, because one
        // preserveAspectRatio value holds the align and the meetOrSlice together.
        preserveAspectRatioAlignCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                preserveAspectRatioItemStateChanged(evt);
            }

        });
        preserveAspectRatioMeetOrSliceCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                preserveAspectRatioItemStateChanged(evt);
            }

        });
        
        // The combo widths are computed from these prototype strings instead of by measuring every
        // item in the model.
        preserveAspectRatioAlignCombo.setPrototypeDisplayValue("xMaxYMax");
        preserveAspectRatioMeetOrSliceCombo.setPrototypeDisplayValue("meet");
        

    }

    @Override
    public void refreshProperties() {
        // With no element selected there is nothing to show, and the fields keep whatever they
        // held.
        if (element == null)
            return;

        if (editing)
            return;

        // This must be set before any widget is touched, because setSelectedIndex below fires item
        // events that would otherwise reach preserveAspectRatioItemStateChanged.
        refreshing = true;

        SVGImageElement elt = (SVGImageElement)element;
        try {
            // Each read is guarded on its own, so a failure on one attribute only clears that
            // field and the others still load.
            xField.setText(elt.getAttributeNS(null, "x"));
        } catch (Exception ex) {
            xField.setText("");
        }
        try {
            yField.setText(elt.getAttributeNS(null, "y"));
        } catch (Exception ex) {
            yField.setText("");
        }
        try {
            wField.setText(elt.getAttributeNS(null, "width"));
        } catch (Exception ex) {
            wField.setText("");
        }
        try {
            hField.setText(elt.getAttributeNS(null, "height"));
        } catch (Exception ex) {
            hField.setText("");
        }

        // href
        boolean hrefEnabled = true;
        // Long embedded image data is not shown in full. An href of 50 or more characters is cut
        // to its first 50 characters and lowercased; if that starts with "data:image", the field
        // is disabled and given a short form. Shorter hrefs are always shown in full, even data
        // URIs.
        String href = elt.getHref().getBaseVal();

        if (href.length() >= 50) {
            href = href.substring(0, 50).toLowerCase();
            if(href.startsWith("data:image")) {
                hrefEnabled = false;
            }
        }

        if (hrefEnabled) {
            // This reads the base value again because href may have been cut to 50 characters, for
            // example a long file path that is not a data URI.
            hrefField.setText(elt.getHref().getBaseVal());
        } else {
            // Example: for "data:image/png;base64,iVBOR...", ";base64," is found at index 14, so
            // the field shows the first 22 characters, "data:image/png;base64,". If the marker is
            // not within the first 50 characters, a fixed placeholder is shown instead.
            int indexOf = href.indexOf(";base64,");
            if (indexOf > 0 && (indexOf + 8) <= href.length()) {
                href = href.substring(0, (indexOf + 8)).toLowerCase();
                hrefField.setText(href);
            } else {
                hrefField.setText("data:image/...");
            }
        }
        // A disabled field marks the href as embedded data, not a file reference.
        hrefField.setEnabled(hrefEnabled);

        // preserveAspectRatio
        int index = -1;
        SVGPreserveAspectRatio preserveAspectRatio = elt.getPreserveAspectRatio().getBaseVal();
        // This maps the align constant to the combo position listed in initComponents. UNKNOWN or
        // any other value leaves index at -1, and setSelectedIndex(-1) clears the combo's
        // selection.
        switch (preserveAspectRatio.getAlign()) {
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_NONE:
                index = 0;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMIN:
                index = 1;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMIN:
                index = 2;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMIN:
                index = 3;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMID:
                index = 4;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID:
                index = 5;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMID:
                index = 6;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMAX:
                index = 7;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMAX:
                index = 8;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMAX:
                index = 9;
                break;
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_UNKNOWN:
            default:
        }
        preserveAspectRatioAlignCombo.setSelectedIndex(index);
        
        index = -1;
        // Same mapping for meet or slice; an unknown value clears the selection.
        switch(preserveAspectRatio.getMeetOrSlice()) {
            case SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET:
                index = 0;
                break;
            case SVGPreserveAspectRatio.SVG_MEETORSLICE_SLICE:
                index = 1;
                break;
            case SVGPreserveAspectRatio.SVG_MEETORSLICE_UNKNOWN:
            default:
        }
        preserveAspectRatioMeetOrSliceCombo.setSelectedIndex(index);
        // Reset only after both combos are set, so the item events they fire have already been
        // ignored.
        refreshing = false;
    }

    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing)
            return;

        // The element is treated as an SVGImageElement; this panel is expected to be bound only to
        // image elements.
        final SVGImageElement elt = (SVGImageElement)element;

        // Set before any DOM write so that refreshProperties cannot overwrite the fields while
        // they are being read; cleared in the finally block.
        editing = true;
        final DOMUndoManager undoManager = (DOMUndoManager) canvas.getUndoManager();
        // All four attribute changes are recorded as one undo step under this label.
        undoManager.start("Change Image attributes");
        try {

            String attrName = "x";
            String str = xField.getText().trim();
            String defaultStr = "0";
            // When identicalLength reports the text as matching the default "0", the attribute is
            // removed instead of being written. For example, "0" removes x, while "12" sets
            // x="12".
            if (! DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "y";
            str = yField.getText().trim();
            defaultStr = "0";
            if (! DataTypeUtilities.identicalLength(str, defaultStr)) {
                elt.setAttributeNS(null, attrName, str);
            } else {
                elt.removeAttributeNS(null, attrName);
            }

            attrName = "width";
            str = wField.getText().trim();
            // Width and height are never removed. Each is run through validateLength, and a
            // negative result aborts with a localized message. By then x and y have already been
            // written inside the same undo group.
            Number number = DataTypeUtilities.validateLength(str);
            if (number.floatValue() < 0.f) {
                throw new RuntimeException(bundle.getString("MSG_NegativeWidth.Text"));
            }
            elt.setAttributeNS(null, attrName, str);

            attrName = "height";
            str = hField.getText().trim();
            number = DataTypeUtilities.validateLength(str);
            if (number.floatValue() < 0.f) {
                throw new RuntimeException(bundle.getString("MSG_NegativeHeight.Text"));
            }
            elt.setAttributeNS(null, attrName, str);

        } catch (Exception ex) {
            refreshProperties();
            // Any failure, from validation or from the DOM, is reported in a modal error dialog
            // using the exception's own message.
            JOptionPane.showMessageDialog(this, ex.getMessage(), bundle.getString("MSG_Exception.Title"), JOptionPane.ERROR_MESSAGE);
        } finally {
            // Runs whether or not the writes succeeded, so the undo group is always closed and
            // editing is always cleared.
            undoManager.end();
            editing = false;
        }

        // The canvas is redrawn only after the undo group is closed.
        if (canvas != null) {
            canvas.refresh();
        }
    }

    private void browseActionPerformed (ActionEvent evt) {
        if (refreshing)
            return;

        // The chooser offers only svg, svgz, png and jpg files, and only plain files can be
        // selected.
        DefaultFileFilter fileFilter = new DefaultFileFilter();
        fileFilter.addExtension("svg");
        fileFilter.addExtension("svgz");
        fileFilter.addExtension("png");
        fileFilter.addExtension("jpg");
        fileFilter.setDescription("Image Files");
        // The file chooser comes from IOUtilities instead of being created here; this handler sets
        // a new filter on it each time.
        JFileChooser fc = IOUtilities.getFileChooser();
        fc.setFileFilter(fileFilter);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int choice = fc.showOpenDialog(this);
        // Cancelling returns before an undo group is opened, so nothing is recorded.
        if (choice != JFileChooser.APPROVE_OPTION)
            return;
        final String href = fc.getSelectedFile().toString();

        final SVGImageElement elt = (SVGImageElement)element;

        editing = true;
        final DOMUndoManager undoManager = (DOMUndoManager) canvas.getUndoManager();        
        undoManager.start("Change Image href");
        try {
            File file = new File(href);
            SVGDocument doc = (SVGDocument) elt.getOwnerDocument();
            // The base directory comes from the owner document's URI. new File(URI) throws
            // IllegalArgumentException unless that is an absolute file: URI, and new URI(null)
            // throws NullPointerException. Both are caught below and shown in the "Value Error"
            // dialog.
            URI baseUri = new URI(doc.getDocumentURI());
            File baseFile = new File(baseUri);
            // The stored href is whatever IOUtilities.relativize derives from the document's file
            // and the chosen file, not the raw absolute path.
            String filename = IOUtilities.relativize(baseFile, file);
            String xlinkNS = "http://www.w3.org/1999/xlink";
            // The value is written in the XLink namespace under the qualified name xlink:href,
            // which is what getHref in refreshProperties reads back.
            elt.setAttributeNS(xlinkNS, "xlink:href", filename);

        } catch (Exception ex) {

            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        }  finally {
            undoManager.end();
            editing = false;
            // refreshProperties is called after editing is cleared, so it does not return early
            // and the href field shows the newly stored value, or its short form if it is embedded
            // data.
            refreshProperties();
        }
        if (canvas != null) {
            canvas.refresh();
        }
    }    
    
    private void preserveAspectRatioItemStateChanged(ItemEvent evt) {
        // Changing a combo's selection fires DESELECTED for the old item and SELECTED for the new
        // one; ignoring DESELECTED means each change is applied once.
        if (evt.getStateChange() == ItemEvent.DESELECTED)
            return;
        if (refreshing)
            return;

        // Both combos are read because either one alone cannot form a preserveAspectRatio value. A
        // cleared combo returns -1, which matches no case and keeps the default set just below.
        int alignIndex = preserveAspectRatioAlignCombo.getSelectedIndex();
        int meetOrSliceIndex = preserveAspectRatioMeetOrSliceCombo.getSelectedIndex();
        // These defaults, xMidYMid and meet, are used whenever an index matches no case, for
        // example -1.
        short align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID;
        short meetOrSlice = SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET;

        switch(alignIndex) {
            case 0:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_NONE;
                break;
            case 1:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMIN;
                break;
            case 2:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMIN;
                break;
            case 3:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMIN;
                break;
            case 4:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMID;
                break;
            case 5:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID;
                break;
            case 6:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMID;
                break;
            case 7:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMAX;
                break;
            case 8:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMAX;
                break;
            case 9:
                align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMAX;
        }

        switch(meetOrSliceIndex) {
            case 0:
                meetOrSlice = SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET;
                break;
            case 1:
                meetOrSlice = SVGPreserveAspectRatio.SVG_MEETORSLICE_SLICE;
        }

        // default if meet/xMidYMid is used
        boolean isDefault = false;
        // xMidYMid with meet is the SVG default for preserveAspectRatio, so that combination
        // removes the attribute instead of writing it. xMidYMid with slice is still written
        // explicitly.
        if (align == SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID &&
            meetOrSlice == SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET) {

            isDefault = true;
        }

        editing = true;
        final DOMUndoManager undoManager = (DOMUndoManager) canvas.getUndoManager();
        undoManager.start("Change Image preserveAspectRatio");
        try {
            SVGImageElement elt = (SVGImageElement) element;
            // setAlign and setMeetOrSlice change the animated base value object directly rather
            // than setting the attribute string.
            SVGPreserveAspectRatio preserveAspectRatio = elt.getPreserveAspectRatio().getBaseVal();

            if (!isDefault) {
                preserveAspectRatio.setAlign(align);
                preserveAspectRatio.setMeetOrSlice(meetOrSlice);
            } else {
                String attrName = "preserveAspectRatio";
                elt.removeAttributeNS(null, attrName);
            }
        } catch (Exception ex) {
 
            // As in the Browse handler, DOM errors are reported in a "Value Error" dialog and are
            // not rethrown.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            editing = false;
            undoManager.end();
            // This reloads the combos from the element, with refreshing set, so the selections
            // match what was actually stored and the resulting item events are ignored.
            refreshProperties();
        }
        // The canvas is redrawn only after the undo group has been closed in the finally block.
        if (canvas != null) {
            canvas.refresh();
        }
    }                                        

}
