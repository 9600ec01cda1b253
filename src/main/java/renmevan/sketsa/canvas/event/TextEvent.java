package renmevan.sketsa.canvas.event;

/**
 * Event describing a change of the text being edited on the canvas.
 * Unlike the other events it carries no source.
 */
public class TextEvent {

    private int offset;
    private int length;
    /**
     * The constructor stores the type as given without checking it, so listeners may see values
     * other than 0, 1 and 2. Offset and length are not checked either.
     */
    private int type;

    /**
     * Constructs a new <tt>TextEvent</tt>
     * @param offset - the offset of the change
     * @param length - the length of the change
     * @param type - 0 attributes changed, 1 inserted, 2 removed
     */
    public TextEvent(int offset, int length, int type) {
        this.offset = offset;
        this.length = length;
        this.type = type;
    }

    /**
     * Returns the offset where the change starts
     * @return the offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the length of the change
     * @return the length
     */
    public int getLength() {
        return length;
    }

    /**
     * Returns the type of the change
     * @return 0 attributes changed, 1 inserted, 2 removed
     */
    public int getType() {
        return type;
    }
}
