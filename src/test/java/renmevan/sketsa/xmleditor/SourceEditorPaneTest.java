/*
 * Drives the SVG source editor pane shown in a real frame. It opens a canvas saved under a
 * temporary folder, types, presses toolbar commands and uses keyboard shortcuts. It then checks
 * both the editor text and the canvas document. open sets the canvas, pane, editor and frame
 * fields that every helper uses, and close disposes the frame after each test. Dialogs are found
 * among all showing windows or handled through the fixture's answer helper.
 */
package renmevan.sketsa.xmleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static renmevan.sketsa.tool.EditorFixture.*;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.text.Element;

import renmevan.sketsa.canvas.VectorCanvas;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.svg.SVGDocument;

/**
 * The source editor jobs: apply an edit, find, replace, go to a line, and refusing a malformed edit.
 */
public class SourceEditorPaneTest {

    /**
     * Each test gets a fresh directory for its test.svg.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VectorCanvas canvas;
    private SourceEditorPane pane;
    private XMLTextEditor editor;
    private JFrame frame;

    /**
     * The pane, its XMLTextEditor and a visible frame are built inside the fixture's run, and the
     * helpers below depend on the fields set here.
     */
    private void open(String content) throws Exception {
        canvas = canvas(content, new File(folder.getRoot(), "test.svg"));
        run(() -> {
            pane = new SourceEditorPane();
            pane.setVectorCanvas(canvas);
            editor = find(pane, XMLTextEditor.class);
            frame = new JFrame();
            frame.add(pane);
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Disposing the frame stops windows from earlier tests from staying shown.
     */
    @After
    public void close() throws Exception {
        run(() -> frame.dispose());
    }

    /** Clicks the toolbar button of a command. */
    private void press(String command) {
        // Each toolbar button whose action has the given action command is clicked; a command with
        // no matching button does nothing.
        for (Component c : find(pane, JToolBar.class).getComponents()) {
            if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getAction().getValue(Action.ACTION_COMMAND_KEY))) {
                ((AbstractButton) c).doClick();
            }
        }
    }

    /** Types a key with modifiers into the editor. */
    private void key(int code, int modifiers) {
        // Only a KEY_PRESSED is sent, with no key character, so only key bindings such as Ctrl+Z
        // or F3 react.
        editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** Replaces the first occurrence of a text in the editor, as typed over a selection. */
    private void edit(String from, String to) {
        // Going through select and replaceSelection makes the change like typing; the text must
        // occur in the editor.
        int at = editor.getText().indexOf(from);
        editor.select(at, at + from.length());
        editor.replaceSelection(to);
    }

    /** Returns the showing find or replace pane of the given class. */
    private <T extends FindPane> T dialogPane(Class<T> type) {
        // The class must match exactly, so asking for FindPane does not return a ReplacePane,
        // which is a FindPane too.
        for (Window w : Window.getWindows()) {
            T found = find(w, type);
            if (w.isShowing() && found != null && found.getClass() == type) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void applyChangesTheCanvasAndUndoTakesItBack() throws Exception {
        open("<rect id='r' x='0' y='0' width='10' height='10'/>");
        String loaded = editor.getText();
        // loading the source is not an edit: undo right after opening keeps the text
        run(() -> key(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        assertEquals(loaded, editor.getText());
        // The first "10" in the text is expected to be the width; Apply pushes the edited source
        // into the canvas.
        run(() -> {
            edit("10", "50");
            press("Apply");
        });
        assertEquals("50", canvas.getSVGDocument().getElementById("r").getAttribute("width"));
        // The graphics node bounds show that the rendering was rebuilt, not only the DOM
        // attribute.
        assertEquals(50, canvas.getModel().getGraphicsNode(canvas.getSVGDocument().getElementById("r")).getBounds().getWidth(), 0.01);
        run(() -> {
            // Two undos bring the text back to what was loaded; after Apply the width is 10 again
            // and the pane no longer counts as modified.
            key(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
            key(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
            press("Apply");
        });
        assertEquals(loaded, editor.getText());
        assertEquals("10", canvas.getSVGDocument().getElementById("r").getAttribute("width"));
        assertFalse(pane.isModified());
    }

    @Test
    public void findNextWrapsToTheFirstMatch() throws Exception {
        open("<rect id='r1' width='1' height='1'/>\n<rect id='r2' width='1' height='1'/>");
        String text = editor.getText();
        int first = text.indexOf("<rect");
        int second = text.indexOf("<rect", first + 1);
        run(() -> key(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
        FindPane findPane = dialogPane(FindPane.class);
        assertNotNull(findPane);
        run(() -> {
            // "<RECT" finding "<rect" shows the search ignores case; the selection spans the 5
            // characters of the match.
            findPane.findField.setText("<RECT");
            click(findPane, "Find Next");
        });
        assertEquals(first, editor.getSelectionStart());
        assertEquals(first + 5, editor.getSelectionEnd());
        // F3 repeats the search to the second rect, and the next Find Next wraps back to the
        // first.
        run(() -> key(KeyEvent.VK_F3, 0));
        assertEquals(second, editor.getSelectionStart());
        run(() -> click(findPane, "Find Next"));
        assertEquals(first, editor.getSelectionStart());
    }

    @Test
    public void replaceThenReplaceAll() throws Exception {
        open("<text id='t'>kiwi two kiwi two KIWI</text>");
        run(() -> key(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
        ReplacePane replacePane = dialogPane(ReplacePane.class);
        run(() -> {
            replacePane.findField.setText("kiwi");
            replacePane.replaceField.setText("1");
            click(replacePane, "Find Next");
            click(replacePane, "Replace");
        });
        // Replace changes the selected match, then the next "kiwi" is selected; Replace All then
        // changes both the lowercase and the "KIWI" matches.
        assertTrue(editor.getText(), editor.getText().contains(">1 two kiwi two KIWI<"));
        assertEquals("kiwi", editor.getSelectedText());
        run(() -> click(replacePane, "Replace All"));
        assertTrue(editor.getText(), editor.getText().contains(">1 two 1 two 1<"));
    }

    @Test
    public void goToLineMovesTheCaretToTheLineStart() throws Exception {
        open("<rect width='1' height='1'/>\n<rect width='2' height='2'/>\n<rect width='3' height='3'/>");
        answer(() -> key(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK), dialog -> {
            find(dialog, JTextField.class).setText("3");
            click(dialog, "OK");
        });
        Element root = editor.getDocument().getDefaultRootElement();
        assertEquals(root.getElement(2).getStartOffset(), editor.getCaretPosition());
    }

    @Test
    public void aMalformedEditIsRefusedWithItsMessage() throws Exception {
        open("<rect id='r' width='10' height='10'/>");
        SVGDocument doc = canvas.getSVGDocument();
        String[] shown = new String[1];
        // Breaking the closing tag makes Apply show a dialog with non-empty text; the canvas keeps
        // the same document with width 10, and the pane stays modified.
        answer(() -> {
            edit("</svg>", "</sv>");
            press("Apply");
        }, dialog -> {
            shown[0] = text(dialog);
            dialog.dispose();
        });
        assertTrue(shown[0], shown[0].trim().length() > 0);
        assertSame(doc, canvas.getSVGDocument());
        assertEquals("10", doc.getElementById("r").getAttribute("width"));
        assertTrue(pane.isModified());
    }
}
