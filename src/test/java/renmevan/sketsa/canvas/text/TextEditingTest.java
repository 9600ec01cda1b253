package renmevan.sketsa.canvas.text;

import static org.junit.Assert.assertEquals;
import static renmevan.sketsa.canvas.text.TextTestSupport.*;
import static renmevan.sketsa.canvas.tool.DrawTestSupport.last;

import java.awt.event.KeyEvent;

import renmevan.sketsa.canvas.VectorCanvas;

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
        assertEquals(1, text.getChildNodes().getLength());
    }

    @Test
    public void moveCaretAndDeleteACharacter() throws Exception {
        VectorCanvas canvas = typed("Hello");
        key(canvas, KeyEvent.VK_LEFT, 0, KeyEvent.CHAR_UNDEFINED);
        key(canvas, KeyEvent.VK_LEFT, 0, KeyEvent.CHAR_UNDEFINED);
        key(canvas, KeyEvent.VK_DELETE, 0, (char) 127);
        assertEquals("Helo ", last(canvas).getTextContent());
        assertEquals(3, canvas.getTextEditor().getCaret().getDot());
        key(canvas, KeyEvent.VK_BACK_SPACE, 0, '\b');
        assertEquals("Heo ", last(canvas).getTextContent());
        canvas.getUndoManager().undo();
        assertEquals("Helo ", last(canvas).getTextContent());
    }

    @Test
    public void ctrlAltAndControlKeysTypeNothing() throws Exception {
        VectorCanvas canvas = typed("Hi");
        key(canvas, KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK, (char) 26);
        key(canvas, KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK, 'w');
        key(canvas, KeyEvent.VK_TAB, 0, '\t');
        assertEquals("Hi ", last(canvas).getTextContent());
    }
}
