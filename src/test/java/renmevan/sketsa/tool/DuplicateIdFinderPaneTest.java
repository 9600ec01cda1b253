/*
 * Loads a drawing in which two elements share an id and a third has its own. It then runs the
 * duplicate id finder, checks the two entries it lists and checks that selecting both entries in
 * the dialog selects both elements on the canvas.
 */
package renmevan.sketsa.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.tool.EditorFixture.*;

import java.io.File;
import java.util.List;

import javax.swing.JList;

import renmevan.sketsa.actions.DuplicateIDFinderAction;
import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.actions.SystemAction;
import org.w3c.dom.svg.SVGElement;

/**
 * The duplicate id finder lists the elements that share an id.
 */
public class DuplicateIdFinderPaneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheTwoElementsSharingAnIdAndSelectsThem() throws Exception {
        // Ids "a" are a top-level rect and a circle nested in a g, while "b" is unique, so exactly
        // two entries are expected and nesting must not hide the circle.
        VectorCanvas canvas = canvas("<rect id='a' width='5' height='5'/><rect id='b' width='5' height='5'/>"
                + "<g><circle id='a' r='5'/></g>", new File(folder.getRoot(), "test.svg"));
        DuplicateIDFinderAction action = bind(SystemAction.get(DuplicateIDFinderAction.class), canvas);
        String[] entries = new String[2];
        answer(() -> action.performAction(), dialog -> {
            JList<?> list = find(dialog, JList.class);
            assertEquals(2, list.getModel().getSize());
            entries[0] = String.valueOf(list.getModel().getElementAt(0));
            entries[1] = String.valueOf(list.getModel().getElementAt(1));
            // Both entries are selected before the dialog is disposed; the canvas selection
            // checked afterwards must come from this list selection.
            list.setSelectionInterval(0, 1);
            dialog.dispose();
        });
        assertTrue(entries[0], entries[0].startsWith("a") && entries[0].contains("rect"));
        assertTrue(entries[1], entries[1].startsWith("a") && entries[1].contains("circle"));
        List<SVGElement> selection = canvas.getCanvasSelection().getSelectionList();
        assertEquals(2, selection.size());
        // The selection follows list order, so the circle, listed second, is second.
        assertEquals("circle", selection.get(1).getLocalName());
    }
}
