/*
 * Writes a small PNG next to the drawing's file, inserts it through the Insert Image dialog and
 * checks the image element that results: its link, its size and its selection.
 */
package renmevan.sketsa.tool;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.tool.EditorFixture.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import renmevan.sketsa.actions.InsertImageAction;
import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.actions.SystemAction;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGElement;

/**
 * Insert Image adds an image element linking the chosen file.
 */
public class InsertImagePaneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void insertsAPngAtItsNaturalSizeAndSelectsIt() throws Exception {
        File png = new File(folder.getRoot(), "pic.png");
        // A blank 30 by 20 PNG gives a known natural size, which the width and height attributes
        // must repeat.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
        // The drawing's file sits in the same folder as the PNG, so the link checked below is just
        // the file name "pic.png".
        VectorCanvas canvas = canvas("<rect width='5' height='5'/>", new File(folder.getRoot(), "test.svg"));
        InsertImageAction action = bind(SystemAction.get(InsertImageAction.class), canvas);
        answer(() -> action.performAction(), dialog -> {
            // The path is typed straight into the pane's fileField, which this test can reach
            // because it is in the same package.
            find(dialog, InsertImagePane.class).fileField.setText(png.getPath());
            click(dialog, "OK");
        });
        NodeList images = canvas.getSVGDocument().getElementsByTagNameNS("http://www.w3.org/2000/svg", "image");
        assertEquals(1, images.getLength());
        SVGElement image = (SVGElement) images.item(0);
        assertEquals("pic.png", image.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
        assertEquals("30", image.getAttribute("width"));
        assertEquals("20", image.getAttribute("height"));
        // The new image must also be the first element of the canvas selection.
        assertEquals(image, canvas.getCanvasSelection().getSelectionList().get(0));
    }
}
