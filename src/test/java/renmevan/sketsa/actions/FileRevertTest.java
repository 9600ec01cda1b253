/*
 * Writes a drawing to a temporary file, opens it, changes it, and runs Revert from the event queue
 * on the data object's node. The test answers Yes to the confirmation and checks that the question
 * names the file's path. It then waits until the rect's width reads 10 and checks that the object
 * is no longer modified.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;

import renmevan.sketsa.loaders.FileJobs;
import renmevan.sketsa.loaders.SVGEditorSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

/**
 * The Revert job: after a confirmation the drawing is read again from its file.
 */
public class FileRevertTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Confirming the revert drops the change and leaves the document unmodified. */
    @Test
    public void revertDropsChangeAfterConfirmation() throws Exception {
        File file = FileJobs.write(tmp.newFile("a.svg"));
        final SVGEditorSupport support = FileJobs.open(file);
        FileJobs.change(support);
        final Node node = support.getSVGDataObject().getNodeDelegate();
        EventQueue.invokeLater(() -> SystemAction.get(RevertAction.class).performAction(new Node[] {node}));
        String asked = FileJobs.click("Yes");
        assertTrue(asked, asked.contains(file.getPath()));
        // The test polls because the document is read again only after the confirmation is
        // answered on the event thread.
        FileJobs.await(() -> "10".equals(FileJobs.rect(support.getVectorCanvas().getSVGDocument()).getAttribute("width")));
        assertFalse(support.getSVGDataObject().isModified());
    }
}
