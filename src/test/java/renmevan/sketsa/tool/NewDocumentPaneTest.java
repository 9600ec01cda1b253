/*
 * Checks that the New dialog refuses a width that is not a number. The refusal message appears
 * first; after it is answered, the New dialog shows again, and cancelling it leaves no new window
 * open.
 */
package renmevan.sketsa.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.util.ResourceBundle;

import javax.swing.JTextField;

import renmevan.sketsa.actions.NewAction;
import renmevan.sketsa.loaders.FileJobs;

import org.junit.Test;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * The New dialog refuses a width that is not a number.
 */
public class NewDocumentPaneTest {

    /** An invalid width shows its message, then the dialog comes back for a correction. */
    @Test
    public void invalidWidthIsRefused() throws Exception {
        // The number of open components is recorded so that cancelling can be shown to open
        // nothing.
        int opened = TopComponent.getRegistry().getOpened().size();
        EventQueue.invokeLater(() -> SystemAction.get(NewAction.class).performAction());
        FileJobs.answer(d -> {
            // "wide" goes into the first text field the dialog contains.
            EditorFixture.find(d, JTextField.class).setText("wide");
            EditorFixture.click(d, "OK");
        });
        // The message dialog that follows is answered with OK, and its text must contain the
        // bundle's invalid-width message.
        String message = FileJobs.click("OK");
        assertTrue(message, message.contains(ResourceBundle.getBundle("renmevan.sketsa.tool.NewDocumentPane")
                .getString("MSG_InvalidWidth.Text")));
        FileJobs.answer(d -> {
            assertNotNull("the dialog did not come back", EditorFixture.find(d, NewDocumentPane.class));
            EditorFixture.click(d, "Cancel");
        });
        // Flushing the event queue lets the cancelled job finish before the components are counted
        // again.
        EventQueue.invokeAndWait(() -> { });
        assertEquals(opened, TopComponent.getRegistry().getOpened().size());
    }
}
