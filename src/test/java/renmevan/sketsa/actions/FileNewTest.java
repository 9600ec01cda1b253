/*
 * Checks the New job from its dialog to an open editor. The action is queued on the event thread,
 * and the dialog answer picks millimeter and crispEdges, types 100 and presses OK. The test then
 * waits for a canvas window that was not open before and checks its root attributes, its title and
 * that its file is not on disk.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTextField;

import renmevan.sketsa.loaders.FileJobs;
import renmevan.sketsa.tool.EditorFixture;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.w3c.dom.Element;

/**
 * The New job: the chosen size and unit make an untitled document in an editor.
 */
public class FileNewTest {

    /** A page 100 mm wide with crisp edges opens untitled, held in memory. */
    @Test
    public void newDocumentOfChosenSizeAndUnit() throws Exception {
        // The windows open before the job, so the new editor is the only canvas window outside
        // this set.
        final Set<TopComponent> before = new HashSet<TopComponent>(TopComponent.getRegistry().getOpened());
        // Queued so that this thread goes on to answer the dialog the action opens.
        EventQueue.invokeLater(() -> SystemAction.get(NewAction.class).performAction());
        FileJobs.answer(d -> {
            FileJobs.choose(d, "millimeter");
            FileJobs.choose(d, "crispEdges");
            EditorFixture.find(d, JTextField.class).setText("100");
            EditorFixture.click(d, "OK");
        });
        final CanvasTopComponent[] tc = new CanvasTopComponent[1];
        FileJobs.await(() -> {
            for (TopComponent c : TopComponent.getRegistry().getOpened()) {
                if (c instanceof CanvasTopComponent && !before.contains(c)) {
                    tc[0] = (CanvasTopComponent) c;
                }
            }
            return tc[0] != null;
        });
        Element root = tc[0].getVectorCanvas().getSVGDocument().getDocumentElement();
        // The typed 100 with the unit millimeter becomes width "100.0mm"; for the height only the
        // unit is checked.
        assertEquals("100.0mm", root.getAttribute("width"));
        assertTrue(root.getAttribute("height").endsWith("mm"));
        assertEquals("the chosen rendering hint", "crispEdges", root.getAttribute("shape-rendering"));
        assertTrue(tc[0].getDisplayName().startsWith("Untitled"));
        // FileUtil.toFile gives null for a file object that has no file on disk, such as one held
        // in memory.
        assertNull("written to disk", FileUtil.toFile(tc[0].getSVGDataObject().getPrimaryFile()));
    }
}
