/*
 * Opens a written drawing, changes it, and runs Save As with the support set as its editor cookie.
 * The test answers a first dialog with OK. In the file chooser it picks the SVG Compressed filter
 * and the name b, with no extension. It then waits until the window's name becomes b.svgz and
 * reads that file back as bytes and as SVG.
 */
package renmevan.sketsa.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import renmevan.sketsa.loaders.FileJobs;
import renmevan.sketsa.loaders.SVGEditorSupport;
import renmevan.sketsa.tool.EditorFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.actions.SystemAction;

/**
 * The Save As job: the drawing goes to a compressed file of a new name, and the window follows it.
 */
public class FileSaveAsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A name typed without extension, with the compressed filter, gives a gzip .svgz file. */
    @Test
    public void savesAsSvgzAndTakesNewName() throws Exception {
        SVGEditorSupport support = FileJobs.open(FileJobs.write(tmp.newFile("a.svg")));
        FileJobs.change(support);
        SaveAsAction action = SystemAction.get(SaveAsAction.class);
        // Set directly on the shared action so that it works on this support.
        action.editorCookie = support;
        action.performAction();
        FileJobs.click("OK");
        FileJobs.answer(d -> {
            JFileChooser fc = EditorFixture.find(d, JFileChooser.class);
            for (FileFilter f : fc.getChoosableFileFilters()) {
                // Any filter whose description starts this way is chosen, and the last such filter
                // wins.
                if (f.getDescription().startsWith("SVG Compressed")) {
                    fc.setFileFilter(f);
                }
            }
            fc.setSelectedFile(new File(tmp.getRoot(), "b"));
            fc.approveSelection();
        });
        // The chooser was given b; the .svgz extension comes from the compressed filter.
        File saved = new File(tmp.getRoot(), "b.svgz");
        FileJobs.await(() -> "b.svgz".equals(support.getVectorCanvasTopComponent().getDisplayName()));
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // 0x1f then 0x8b are the two bytes that start every gzip stream.
        assertTrue("not gzip", bytes[0] == (byte) 0x1f && bytes[1] == (byte) 0x8b);
        // The compressed file parses back as SVG and keeps the rect's width of 33.
        assertEquals("33", FileJobs.rect(FileJobs.parse(saved)).getAttribute("width"));
        assertEquals("b.svgz", support.getSVGDataObject().getPrimaryFile().getNameExt());
    }
}
