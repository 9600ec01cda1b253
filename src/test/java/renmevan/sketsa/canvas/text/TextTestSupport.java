package renmevan.sketsa.canvas.text;

import static renmevan.sketsa.canvas.tool.DrawTestSupport.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.TextTool;

/** Shared set-up of the text tests: typing on a canvas with the text tool. */
public final class TextTestSupport {
    private TextTestSupport() {
    }

    /** Sends a key press, the typed character (unless CHAR_UNDEFINED) and the release to the canvas. */
    public static void key(VectorCanvas canvas, int code, int modifiers, char c) {
        long now = System.currentTimeMillis();
        // Each listener gets the full press, typed and release sequence before the next listener
        // gets any of it.
        for (KeyListener l : canvas.getKeyListeners()) {
            l.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, now, modifiers, code, c));
            if (c != KeyEvent.CHAR_UNDEFINED) {
                // AWT rejects a KEY_TYPED event whose key code is not VK_UNDEFINED.
                l.keyTyped(new KeyEvent(canvas, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, c));
            }
            l.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, now, modifiers, code, c));
        }
    }

    /** A canvas where the text tool clicked at 20,50 and the text was typed over the placeholder. */
    public static VectorCanvas typed(String text) throws Exception {
        VectorCanvas canvas = canvas("");
        canvas.setTool(new TextTool());
        // A click without a drag puts the new text at (20,50).
        press(canvas, 20, 50);
        release(canvas, 20, 50);
        for (char c : text.toCharArray()) {
            key(canvas, KeyEvent.getExtendedKeyCodeForChar(c), 0, c);
        }
        return canvas;
    }
}
