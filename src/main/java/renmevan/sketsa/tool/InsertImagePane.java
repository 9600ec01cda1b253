/*
 * Collects a file path, position and size in a dialog and adds an SVG image element linking to
 * that file to the canvas document. showDialog, the entry point, fills the fields from optional
 * bounds, shows a modal confirm dialog and on OK calls insertImage. insertImage validates the
 * numbers, computes the natural size through getNaturalSize when width or height is blank, builds
 * the element, appends it inside one undo group and makes it the sole selection. Any exception on
 * the way is shown to the user as an error message instead of being thrown.
 */
package renmevan.sketsa.tool;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.io.DefaultFileFilter;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.IOUtilities;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.openide.util.NbBundle;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

/**
 * Pane to insert an image file (SVG, PNG or JPEG) into the drawing as an image element linked to
 * the file. Empty width and height give the image's natural size.
 */
public class InsertImagePane extends JPanel {

    /**
     * Package visible so the static showDialog can preset and read the fields of the pane it
     * creates.
     */
    JTextField fileField = new JTextField(24);
    JTextField xField = new JTextField(6);
    JTextField yField = new JTextField(6);
    JTextField widthField = new JTextField(6);
    JTextField heightField = new JTextField(6);

    /** Creates new InsertImagePane */
    public InsertImagePane() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        addRow(0, "CTL_File.Text", fileField);
        addRow(1, "CTL_X.Text", xField);
        addRow(2, "CTL_Y.Text", yField);
        addRow(3, "CTL_Width.Text", widthField);
        addRow(4, "CTL_Height.Text", heightField);
        JButton browseButton = new JButton(NbBundle.getMessage(InsertImagePane.class, "CTL_Browse.Text"));
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browse();
            }
        });
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.insets = new Insets(0, 6, 6, 0);
        add(browseButton, c);
    }

    private void addRow(int row, String key, JTextField field) {
        JLabel label = new JLabel(NbBundle.getMessage(InsertImagePane.class, key));
        label.setLabelFor(field);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 6, 12);
        add(label, c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        // Only the file field, in row 0, stretches across its column; the numeric fields keep
        // their preferred width.
        c.fill = row == 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.insets = new Insets(0, 0, 6, 0);
        add(field, c);
    }

    private void browse() {
        DefaultFileFilter fileFilter = new DefaultFileFilter();
        fileFilter.addExtension("svg");
        fileFilter.addExtension("svgz");
        fileFilter.addExtension("png");
        fileFilter.addExtension("jpg");
        fileFilter.setDescription(NbBundle.getMessage(InsertImagePane.class, "CTL_ImageFiles.Text"));
        JFileChooser fc = IOUtilities.getFileChooser();
        fc.setFileFilter(fileFilter);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(fc.getSelectedFile().getPath());
        }
    }

    /**
     * Shows the modal insert image dialog and, on OK, appends the image element to the drawing as
     * one undoable edit and selects it.
     * @param parent the component that owns the dialog
     * @param canvas the canvas to insert into
     * @param bounds the image bounds in document coordinates, or null (or empty) for the natural
     *        size at the origin
     */
    public static void showDialog(Component parent, VectorCanvas canvas, Rectangle bounds) {
        InsertImagePane pane = new InsertImagePane();
        // With null bounds the image goes to 0,0; with bounds of zero width or height only x and y
        // are taken and the size fields stay blank, which makes insertImage use the natural size.
        pane.xField.setText(bounds == null ? "0" : String.valueOf(bounds.x));
        pane.yField.setText(bounds == null ? "0" : String.valueOf(bounds.y));
        if (bounds != null && !bounds.isEmpty()) {
            pane.widthField.setText(String.valueOf(bounds.width));
            pane.heightField.setText(String.valueOf(bounds.height));
        }
        String title = NbBundle.getMessage(InsertImagePane.class, "CTL_InsertImageTitle.Text");
        int choice = JOptionPane.showConfirmDialog(parent, pane, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel, closing the dialog, or a blank file path ends here without touching the
        // document.
        if (choice != JOptionPane.OK_OPTION || pane.fileField.getText().trim().length() == 0) {
            return;
        }
        try {
            pane.insertImage(canvas);
        } catch (Exception ex) {
            // The exception message becomes the dialog text, covering a NumberFormatException from
            // a position or size field, a failed image read, or a failure while appending the
            // element.
            JOptionPane.showMessageDialog(parent, ex.getMessage(),
                    NbBundle.getMessage(InsertImagePane.class, "MSG_InsertImageError.Title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void insertImage(VectorCanvas canvas) throws Exception {
        File file = new File(fileField.getText().trim());
        String x = xField.getText().trim();
        String y = yField.getText().trim();
        String width = widthField.getText().trim();
        String height = heightField.getText().trim();
        // If either size field is blank both are replaced by the natural size; the float is
        // printed and a trailing .0 stripped, so 640 by 480 becomes 640 and 480, while 12.5 stays
        // 12.5.
        if (width.length() == 0 || height.length() == 0) {
            Dimension2D size = getNaturalSize(file);
            width = String.valueOf((float) size.getWidth()).replaceAll("\\.0$", "");
            height = String.valueOf((float) size.getHeight()).replaceAll("\\.0$", "");
        }
        // Each value must be a number; NumberFormatException reports the first that is not.
        for (String value : new String[] {x, y, width, height}) {
            Float.parseFloat(value);
        }

        SVGDocument doc = canvas.getSVGDocument();
        String href;
        // A relative link keeps working when the document and the image move together; a null or
        // non-file document URI makes this throw and sends control to the catch.
        try {
            href = IOUtilities.relativize(new File(new URI(doc.getDocumentURI())), file);
        } catch (Exception ex) {
            // The document has no file location yet (new document), so the link is absolute.
            href = file.toURI().toString();
        }
        SVGElement elt = (SVGElement) doc.createElementNS("http://www.w3.org/2000/svg", "image");
        elt.setAttributeNS(null, "x", x);
        elt.setAttributeNS(null, "y", y);
        elt.setAttributeNS(null, "width", width);
        elt.setAttributeNS(null, "height", height);
        // The link goes in the XLink namespace, where SVG image elements look for href.
        elt.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", href);

        DOMUndoManager undoManager = canvas.getUndoManager();
        // Everything appended between start and end forms one undoable edit named Insert Image.
        undoManager.start("Insert Image");
        try {
            canvas.getModel().appendChild(elt);
        } catch (RuntimeException ex) {
            // On failure the group is cancelled before end closes it in the finally block, and the
            // exception goes on to showDialog for reporting.
            undoManager.cancel();
            throw ex;
        } finally {
            undoManager.end();
        }
        List<SVGElement> selection = new ArrayList<SVGElement>();
        selection.add(elt);
        // The new element replaces whatever was selected before.
        canvas.getCanvasSelection().setSelectionList(selection);
        canvas.refresh();
    }

    /** Returns the pixel size of a raster image, or the document size of an SVG file */
    private static Dimension2D getNaturalSize(File file) throws Exception {
        // ImageIO.read returns null when no installed reader accepts the file, as with SVG, and
        // the file is then parsed as an SVG document.
        BufferedImage image = ImageIO.read(file);
        if (image != null) {
            return new java.awt.Dimension(image.getWidth(), image.getHeight());
        }
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        SVGDocument svg = f.createSVGDocument(file.toURI().toString());
        BridgeContext ctx = new BridgeContext(new UserAgentAdapter());
        try {
            // The size is read from the bridge context after the graphics tree is built from the
            // document; the context is disposed whether or not the build succeeds.
            new GVTBuilder().build(ctx, svg);
            return ctx.getDocumentSize();
        } finally {
            ctx.dispose();
        }
    }
}
