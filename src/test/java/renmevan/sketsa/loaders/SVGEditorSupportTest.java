package renmevan.sketsa.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;

import renmevan.sketsa.registration.RegistrationManager;
import renmevan.sketsa.tool.EditorFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.cookies.SaveCookie;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * The Save and Close jobs on an opened drawing.
 */
public class SVGEditorSupportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        String shown = FileJobs.answer(d -> {
            try {
                before[0] = FileJobs.read(file);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            EditorFixture.click(d, "OK");
        });
        assertTrue(shown, shown.contains(reminder));
        assertFalse("written before the reminder", before[0].contains("33"));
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
        EventQueue.invokeLater(() -> tc.close());
        String asked = FileJobs.click("Yes");
        assertTrue(asked, asked.contains("b.svg"));
        assertTrue(FileJobs.click("OK").contains(reminder));
        FileJobs.await(() -> !tc.isOpened());
        assertEquals("33", FileJobs.rect(FileJobs.parse(file)).getAttribute("width"));
    }
}
