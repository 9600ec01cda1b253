// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.text.xml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Editor kit for XML text: its documents are {@link XMLDocument}s and its view colours tags,
 * attribute names, quoted values, comments, CDATA sections, processing instructions and entity
 * references while painting. Install it with {@code JEditorPane.setEditorKit}, which also gives
 * the pane a new XMLDocument.
 */
public class XMLEditorKit extends DefaultEditorKit implements ViewFactory {

    @Override
    public String getContentType() {
        return "text/xml";
    }

    @Override
    public Document createDefaultDocument() {
        return new XMLDocument();
    }

    @Override
    public ViewFactory getViewFactory() {
        return this;
    }

    /**
     * Creates the view of the whole document.
     */
    public View create(Element elem) {
        return new XMLView(elem);
    }

    /**
     * A plain text view that draws each run of text in the colour of its XML token.
     */
    private static class XMLView extends PlainView {

        private static final Color TAG = new Color(0, 0, 160);
        private static final Color ATTRIBUTE = new Color(128, 0, 128);
        private static final Color VALUE = new Color(0, 128, 0);
        private static final Color COMMENT = new Color(128, 128, 128);
        private static final Color SPECIAL = new Color(160, 96, 0);
        private static final Color ENTITY = new Color(176, 0, 0);

        /** The document text, null when the document has changed since it was read. */
        private String text;
        /** A token start where scanning may resume, and whether it lies inside a tag. */
        private int scanOffset;
        private boolean scanInTag;
        /** Scanner state: inside a tag, and the colour of the last token (null for plain text). */
        private boolean inTag;
        private Color color;

        XMLView(Element elem) {
            super(elem);
        }

        @Override
        protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1)
                throws BadLocationException {
            if (text == null) {
                text = getDocument().getText(0, getDocument().getLength());
                scanOffset = 0;
                scanInTag = false;
            }
            if (p0 < scanOffset) {
                scanOffset = 0;
                scanInTag = false;
            }
            Segment segment = new Segment();
            int start = scanOffset;
            inTag = scanInTag;
            while (start < p1) {
                int end = nextToken(start);
                if (end > p0) {
                    int a = Math.max(start, p0);
                    int b = Math.min(end, p1);
                    getDocument().getText(a, b - a, segment);
                    g.setColor(color != null ? color : getContainer().getForeground());
                    x = Utilities.drawTabbedText(segment, x, y, g, this, a);
                }
                if (end <= p1) {
                    scanOffset = end;
                    scanInTag = inTag;
                }
                start = end;
            }
            return x;
        }

        /** Reads the token at i; sets color and inTag and returns the token end. */
        private int nextToken(int i) {
            int n = text.length();
            char c = text.charAt(i);
            if (inTag) {
                if (c == '>' || text.startsWith("/>", i) || text.startsWith("?>", i)) {
                    inTag = false;
                    color = TAG;
                    return c == '>' ? i + 1 : i + 2;
                }
                if (c == '"' || c == '\'') {
                    int e = text.indexOf(c, i + 1);
                    color = VALUE;
                    return e < 0 ? n : e + 1;
                }
                color = null;
                int e = i;
                while (e < n && " \t\r\n=<>/?\"'".indexOf(text.charAt(e)) < 0) {
                    e++;
                }
                if (e == i) {
                    return i + 1;
                }
                color = ATTRIBUTE;
                return e;
            }
            if (text.startsWith("<!--", i)) {
                color = COMMENT;
                return end(i + 4, "-->");
            }
            if (text.startsWith("<![CDATA[", i)) {
                color = SPECIAL;
                return end(i + 9, "]]>");
            }
            if (c == '<') {
                // element tags, declarations and processing instructions: the name, then attributes
                int e = i + 1;
                while (e < n && " \t\r\n>/".indexOf(text.charAt(e)) < 0 || e == i + 1 && e < n && text.charAt(e) == '/') {
                    e++;
                }
                inTag = true;
                color = text.startsWith("<?", i) || text.startsWith("<!", i) ? SPECIAL : TAG;
                return e;
            }
            if (c == '&') {
                int e = i + 1;
                while (e < n && text.charAt(e) != ';' && " \t\r\n<&".indexOf(text.charAt(e)) < 0) {
                    e++;
                }
                color = ENTITY;
                return e < n && text.charAt(e) == ';' ? e + 1 : e;
            }
            color = null;
            int e = i + 1;
            while (e < n && text.charAt(e) != '<' && text.charAt(e) != '&') {
                e++;
            }
            return e;
        }

        private int end(int from, String terminator) {
            int e = text.indexOf(terminator, from);
            return e < 0 ? text.length() : e + terminator.length();
        }

        @Override
        public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
            text = null;
            super.insertUpdate(changes, a, f);
            // a change may recolour every line below it, e.g. an opened comment
            getContainer().repaint();
        }

        @Override
        public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
            text = null;
            super.removeUpdate(changes, a, f);
            getContainer().repaint();
        }
    }
}
