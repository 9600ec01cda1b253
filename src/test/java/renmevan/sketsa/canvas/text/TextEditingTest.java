package renmevan.sketsa.canvas.text;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.canvas.text.TextTestSupport.*;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.awt.event.KeyEvent;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.TextTool;

import org.junit.Test;
import org.w3c.dom.svg.SVGElement;

/** Typing and editing text on the canvas with the text tool, through synthetic events. */
public class TextEditingTest {

    @Test
    public void clickAndTypeHello() throws Exception {
        VectorCanvas canvas = typed("Hello");
        SVGElement text = last(canvas);
        assertEquals("text", text.getLocalName());
        assertEquals(20f, Float.parseFloat(text.getAttribute("x")), 1e-4);
        // the trailing space is where the caret sits after the last character
        assertEquals("Hello ", text.getTextContent());
        // Typing keeps a single text node rather than adding one per character.
        assertEquals(1, text.getChildNodes().getLength());
    }

    @Test
    public void moveCaretAndDeleteACharacter() throws Exception {
        VectorCanvas canvas = typed("Hello");
        // From the end of "Hello" (dot 5), two steps left give dot 3. Delete then removes the
        // second l, and the caret stays at 3.
        key(canvas, KeyEvent.VK_LEFT, 0, KeyEvent.CHAR_UNDEFINED);
        key(canvas, KeyEvent.VK_LEFT, 0, KeyEvent.CHAR_UNDEFINED);
        key(canvas, KeyEvent.VK_DELETE, 0, (char) 127);
        assertEquals("Helo ", last(canvas).getTextContent());
        assertEquals(3, canvas.getTextEditor().getCaret().getDot());
        // Backspace removes the character before dot 3, the first l.
        key(canvas, KeyEvent.VK_BACK_SPACE, 0, '\b');
        assertEquals("Heo ", last(canvas).getTextContent());
        canvas.getUndoManager().undo();
        assertEquals("Helo ", last(canvas).getTextContent());
        // Five steps left reach the start from any caret position in four characters.
        for (int i = 0; i < 5; i++) {
            key(canvas, KeyEvent.VK_LEFT, 0, KeyEvent.CHAR_UNDEFINED);
        }
        // nothing lies before the first character
        key(canvas, KeyEvent.VK_BACK_SPACE, 0, '\b');
        assertEquals("Helo ", last(canvas).getTextContent());
    }

    /** Deletes the selection from dot to mark in a text that the text tool clicked into. */
    private static String deleted(String content, int dot, int mark) throws Exception {
        // xml:space='preserve' keeps the spaces of the content, which the expected strings count.
        VectorCanvas canvas = canvas("<text x='20' y='50' font-size='20' xml:space='preserve'>" + content + "</text>");
        canvas.setTool(new TextTool());
        press(canvas, 22, 45);
        release(canvas, 22, 45);
        canvas.getTextEditor().getCaret().setDot(dot);
        canvas.getTextEditor().getCaret().moveDot(mark);
        key(canvas, KeyEvent.VK_DELETE, 0, (char) 127);
        return last(canvas).getTextContent();
    }

    /**
     * In "ab<tspan>c</tspan>de " the range 1 to 4 covers b, c and d; in the second text 3 to 4
     * covers only c.
     */
    @Test
    public void deleteAcrossRunsKeepsTheRestAndItsSpaces() throws Exception {
        // a one-character run in the middle of the selection is deleted too
        assertEquals("ae ", deleted("ab<tspan>c</tspan>de ", 1, 4));
        // the parts that become neighbours are joined as they are
        assertEquals("ab  de ", deleted("ab <tspan>c</tspan> de ", 3, 4));
    }

    @Test
    public void ctrlAltAndControlKeysTypeNothing() throws Exception {
        VectorCanvas canvas = typed("Hi");
        // Ctrl+Z here neither inserts a character nor undoes the typing, so the text stays as
        // typed.
        key(canvas, KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK, (char) 26);
        key(canvas, KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK, 'w');
        key(canvas, KeyEvent.VK_TAB, 0, '\t');
        assertEquals("Hi ", last(canvas).getTextContent());
    }
}
