/*
 * Drives the Save and Close jobs of an opened drawing through the dialogs they raise, checking
 * both what the dialogs say and what reaches the file on disk. Each test builds its drawing first,
 * either from a temporary file handed to FileJobs or from the New action, and then starts the job.
 * Jobs that block in a modal dialog on the event thread are started with invokeLater, so the test
 * thread stays free to answer each dialog in the order the job shows it. The expected reminder
 * text is read from the same bundle the application uses.
 */
package renmevan.sketsa.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import renmevan.sketsa.actions.NewAction;
import renmevan.sketsa.registration.RegistrationManager;
import renmevan.sketsa.tool.EditorFixture;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.cookies.SaveCookie;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * The Save and Close jobs on an opened drawing.
 */
public class SVGEditorSupportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolving the text through NbBundle makes the check follow whatever the bundle holds, so it
     * does not depend on the wording.
     */
    private final String reminder = NbBundle.getMessage(RegistrationManager.class, "MSG_Reminder.Text");

    /** Save shows the registration reminder before it writes, then the file holds the change. */
    @Test
    public void saveShowsReminderThenWrites() throws Exception {
        final File file = FileJobs.write(tmp.newFile("a.svg"));
        SVGEditorSupport support = FileJobs.open(file);
        FileJobs.change(support);
        final SaveCookie save = support.dataObject.getLookup().lookup(SaveCookie.class);
        save.save();
        final String[] before = new String[1];
        // The file is read inside the answer, while the reminder is still showing, so before[0]
        // holds the disk contents as they were before the write.
        String shown = FileJobs.answer(d -> {
            try {
                before[0] = FileJobs.read(file);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            EditorFixture.click(d, "OK");
        });
        assertTrue(shown, shown.contains(reminder));
        // 33 is the width the saved file must hold at the end, so finding it here would mean the
        // write happened before the reminder.
        assertFalse("written before the reminder", before[0].contains("33"));
        // Parsing only once the data object reports unmodified makes sure the save has finished
        // before the file is read.
        FileJobs.await(() -> !support.dataObject.isModified());
        assertEquals("33", FileJobs.rect(FileJobs.parse(file)).getAttribute("width"));
    }

    /** Closing a modified drawing asks to save; Yes saves (after the reminder) and closes. */
    @Test
    public void closeModifiedAsksToSave() throws Exception {
        File file = FileJobs.write(tmp.newFile("b.svg"));
        SVGEditorSupport support = FileJobs.open(file);
        FileJobs.change(support);
        final TopComponent tc = support.getVectorCanvasTopComponent();
        // invokeLater rather than invokeAndWait, because close blocks in a modal question on the
        // event thread, and waiting for it here would leave nobody to answer.
        EventQueue.invokeLater(() -> tc.close());
        // The returned question text must name the file being closed.
        String asked = FileJobs.click("Yes");
        assertTrue(asked, asked.contains("b.svg"));
        // Yes goes on to the save, which shows the reminder first; OK lets it write.
        assertTrue(FileJobs.click("OK").contains(reminder));
        FileJobs.await(() -> !tc.isOpened());
        assertEquals("33", FileJobs.rect(FileJobs.parse(file)).getAttribute("width"));
    }

    /** Yes on a drawing never saved asks for a file; cancelling that keeps the drawing open. */
    @Test
    public void closeUntitledKeptWhenSaveAsIsCancelled() throws Exception {
        // Snapshot of the components already open, so the canvas the New action creates can be
        // told apart from any left open earlier.
        final Set<TopComponent> before = new HashSet<TopComponent>(TopComponent.getRegistry().getOpened());
        EventQueue.invokeLater(() -> SystemAction.get(NewAction.class).performAction());
        // OK accepts the New dialog with its default values.
        FileJobs.click("OK");
        FileJobs.await(() -> {
            TopComponent active = TopComponent.getRegistry().getActivated();
            return active instanceof CanvasTopComponent && !before.contains(active);
        });
        final CanvasTopComponent tc = (CanvasTopComponent) TopComponent.getRegistry().getActivated();
        // The root width is changed on the event thread, and the next line waits for that change
        // to mark the data object modified.
        EventQueue.invokeAndWait(() -> tc.getVectorCanvas().getSVGDocument().getDocumentElement()
                .setAttributeNS(null, "width", "33"));
        FileJobs.await(() -> tc.getSVGDataObject().isModified());
        EventQueue.invokeLater(() -> tc.close());
        // Yes, then OK to the reminder, then Cancel in the dialog that asks for a file, so no file
        // is chosen.
        FileJobs.click("Yes");
        FileJobs.click("OK");
        FileJobs.click("Cancel");
        // An empty task on the event queue lets the close job finish before its outcome is
        // checked.
        EventQueue.invokeAndWait(() -> { });
        assertTrue(tc.isOpened());
        assertTrue(tc.getSVGDataObject().isModified());
        // No discards the change, so this canvas does not stay open after the test.
        EventQueue.invokeLater(() -> tc.close());
        FileJobs.click("No");
        FileJobs.await(() -> !tc.isOpened());
    }
}
