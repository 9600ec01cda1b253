package renmevan.sketsa.canvas.event;

import javax.swing.event.CaretEvent;

/**
 * Caret event of the canvas text editor.
 */
public class TextCaretEvent extends CaretEvent {

    /**
     * CaretEvent leaves getDot and getMark abstract, so this class stores both values and keeps
     * them fixed after construction.
     */
    private int dot;
    private int mark;

    /**
     * Constructs a new <tt>TextCaretEvent</tt>
     * @param source - the caret
     * @param dot - the caret position
     * @param mark - the other end of the selection
     */
    public TextCaretEvent(Object source, int dot, int mark) {
        super(source);
        this.dot = dot;
        this.mark = mark;
    }

    /**
     * Returns the caret position
     * @return the dot
     */
    public int getDot() {
        return dot;
    }

    /**
     * Returns the other end of the selection
     * @return the mark
     */
    public int getMark() {
        return mark;
    }
}
