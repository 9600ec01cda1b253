// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.text.xml;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * The document of the XML source editor. It holds the text only, one paragraph element per line;
 * the syntax colouring is drawn by the views of {@link XMLEditorKit} at paint time, so colouring
 * never changes the document, adds no undo entries and is right again after undo or redo.
 */
public class XMLDocument extends DefaultStyledDocument {

    /**
     * Creates an empty document.
     */
    public XMLDocument() {
    }

    /**
     * Finds plain text (not a pattern).
     *
     * @param text the text to find; null or empty never matches
     * @param fromIndex the offset to start at, 0 to the document length
     * @param caseSensitive whether letter case must match
     * @return the offset of the first match at or after fromIndex, or -1
     * @throws BadLocationException if fromIndex is outside the document
     */
    public int find(String text, int fromIndex, boolean caseSensitive) throws BadLocationException {
        int length = getLength();
        if (fromIndex < 0 || fromIndex > length) {
            throw new BadLocationException("Invalid start offset", fromIndex);
        }
        if (text == null || text.length() == 0) {
            return -1;
        }
        String content = getText(0, length);
        if (caseSensitive) {
            return content.indexOf(text, fromIndex);
        }
        for (int i = fromIndex; i + text.length() <= length; i++) {
            if (content.regionMatches(true, i, text, 0, text.length())) {
                return i;
            }
        }
        return -1;
    }
}
