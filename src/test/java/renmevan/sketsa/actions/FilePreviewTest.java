/*
 * Runs the Preview action on a canvas holding one 10 by 20 rect, finds a showing frame with a
 * PreviewPane, and waits for the pane's JSVGCanvas to get a document. The check passes when that
 * document is a different object from the edited one but still has the rect's width of 10.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.Frame;
import java.io.File;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.loaders.FileJobs;
import renmevan.sketsa.tool.EditorFixture;
import renmevan.sketsa.tool.PreviewPane;

import org.apache.batik.swing.JSVGCanvas;
import org.junit.Test;
import org.w3c.dom.svg.SVGDocument;

/**
 * The Preview job: a separate window shows a copy of the drawing.
 */
public class FilePreviewTest {

    /** Preview opens a frame whose canvas holds a copy of the edited drawing. */
    @Test
    public void previewShowsCopyInOwnWindow() throws Exception {
        final VectorCanvas canvas = EditorFixture.canvas("<rect id='r' width='10' height='20'/>", new File("p.svg"));
        final PreviewAction action = EditorFixture.bind(new PreviewAction(), canvas);
        EditorFixture.run(() -> action.performAction());
        PreviewPane pane = null;
        // Of all the showing frames that hold a PreviewPane, the last one found is kept.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && EditorFixture.find(f, PreviewPane.class) != null) {
                pane = EditorFixture.find(f, PreviewPane.class);
            }
        }
        final JSVGCanvas shown = EditorFixture.find(pane, JSVGCanvas.class);
        // The preview canvas may get its document after the action returns, so the test polls
        // until it is set.
        FileJobs.await(() -> shown.getSVGDocument() != null);
        SVGDocument copy = shown.getSVGDocument();
        assertNotSame(canvas.getSVGDocument(), copy);
        assertEquals("10", FileJobs.rect(copy).getAttribute("width"));
    }
}
