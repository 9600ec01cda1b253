package renmevan.sketsa.io;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.batik.util.XMLConstants;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGTextContentElement;

import renmevan.sketsa.options.CodeFormatOptions;

/**
 * Writes an SVG document as XML text. Elements whose content is only elements (white space
 * aside) are laid out one child a line, indented by <code>CodeFormatOptions.getIndentSize()</code>
 * spaces a level; other content is written as it is. Namespace declarations missing from the DOM
 * are added where needed.
 */
public final class SVGWriter {

    private static final String XMLNS_NS = XMLConstants.XMLNS_NAMESPACE_URI;
    private static final String XML_NS = XMLConstants.XML_NAMESPACE_URI;
    private static final String XLINK_NS = XMLConstants.XLINK_NAMESPACE_URI;

    /**
     * The whole text is built in memory and written at once, so the range offsets match the
     * output.
     */
    private final StringBuilder sb = new StringBuilder();
    private final NodeRange range;
    private final int indentSize;
    /**
     * Shared across the whole document, so generated prefixes count up as ns1, ns2 and so on.
     */
    private int generatedPrefixes;

    private SVGWriter(NodeRange range) {
        this.range = range;
        this.indentSize = CodeFormatOptions.getInstance().getIndentSize();
    }

    /**
     * Writes the whole document. The caller flushes and closes the writer.
     * @param doc the document
     * @param out the writer
     * @throws IOException if writing fails
     */
    public static void write(Document doc, Writer out) throws IOException {
        write(doc, out, null);
    }

    /**
     * Writes the whole document, recording in <code>range</code> where its node starts and ends
     * in the written text.
     * @param doc the document
     * @param out the writer
     * @param range the range to fill, or null
     * @throws IOException if writing fails
     */
    public static void write(Document doc, Writer out, NodeRange range) throws IOException {
        SVGWriter w = new SVGWriter(range);
        w.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Each top-level node starts with an empty namespace scope.
            w.writeNode(n, new HashMap<String, String>(), 0);
            w.sb.append('\n');
        }
        out.write(w.sb.toString());
    }

    private void writeNode(Node n, Map<String, String> scope, int level) {
        // Compared by identity. Start is taken before the output and end after it, so the range
        // covers the node with all its children.
        if (range != null && range.getNode() == n) {
            range.setStartIndex(sb.length());
        }
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE:
                writeElement((Element) n, scope, level);
                break;
            case Node.TEXT_NODE:
                escape(sb, n.getNodeValue(), false);
                break;
            case Node.CDATA_SECTION_NODE:
                // Splits any "]]>" over two sections: "a]]>b" becomes
                // "<![CDATA[a]]]]><![CDATA[>b]]>".
                sb.append("<![CDATA[").append(n.getNodeValue().replace("]]>", "]]]]><![CDATA[>")).append("]]>");
                break;
            case Node.COMMENT_NODE:
                sb.append("<!--").append(n.getNodeValue()).append("-->");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                sb.append("<?").append(n.getNodeName()).append(' ').append(n.getNodeValue()).append("?>");
                break;
            case Node.ENTITY_REFERENCE_NODE:
                // Entity references are written as their expanded children, not as &name;.
                for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                    writeNode(c, scope, level);
                }
                break;
            case Node.DOCUMENT_TYPE_NODE:
                writeDocType((DocumentType) n);
                break;
            // Attribute, entity and notation nodes are not written.
            default:
                break;
        }
        if (range != null && range.getNode() == n) {
            range.setEndIndex(sb.length());
        }
    }

    private void writeDocType(DocumentType dt) {
        sb.append("<!DOCTYPE ").append(dt.getName());
        if (dt.getPublicId() != null) {
            sb.append(" PUBLIC \"").append(dt.getPublicId()).append("\" \"").append(dt.getSystemId()).append('"');
        } else if (dt.getSystemId() != null) {
            sb.append(" SYSTEM \"").append(dt.getSystemId()).append('"');
        }
        if (dt.getInternalSubset() != null && dt.getInternalSubset().length() > 0) {
            sb.append(" [").append(dt.getInternalSubset()).append(']');
        }
        sb.append('>');
    }

    private void writeElement(Element elt, Map<String, String> parentScope, int level) {
        // A copy, so declarations made on this element do not reach its siblings.
        Map<String, String> scope = new HashMap<String, String>(parentScope);
        StringBuilder attrs = new StringBuilder();
        NamedNodeMap map = elt.getAttributes();
        // declarations in the DOM (also those Batik defaults) come first, so the names below can
        // use them; one already in scope is not repeated
        for (int i = 0; i < map.getLength(); i++) {
            Attr a = (Attr) map.item(i);
            // The key is "" for xmlns and the local name for xmlns:p.
            String prefix = a.getPrefix() == null ? "" : a.getLocalName();
            if (XMLNS_NS.equals(a.getNamespaceURI()) && !a.getValue().equals(scope.get(prefix))) {
                scope.put(prefix, a.getValue());
                attribute(attrs, a.getName(), a.getValue());
            }
        }
        // Nodes without a local name are written by node name, with no namespace handling.
        String name = elt.getLocalName() == null ? elt.getNodeName()
                : qualify(elt.getPrefix() == null ? "" : elt.getPrefix(), elt.getNamespaceURI(),
                elt.getLocalName(), scope, attrs);
        for (int i = 0; i < map.getLength(); i++) {
            Attr a = (Attr) map.item(i);
            String ns = a.getNamespaceURI();
            // Unspecified attributes are defaults, e.g. from a DTD. Writing them would fix the
            // values in the file.
            if (XMLNS_NS.equals(ns) || !a.getSpecified()) {
                // declarations are written above; defaulted attributes are left out
                continue;
            }
            String attrName = a.getNodeName();
            // Attributes without a namespace are written under their node name, unchanged.
            if (ns != null && a.getLocalName() != null) {
                String prefix = a.getPrefix();
                if (XML_NS.equals(ns)) {
                    // The xml prefix is bound by XML itself; qualify never declares it.
                    prefix = "xml";
                } else if (prefix == null) {
                    // An unprefixed attribute is in no namespace, so a namespaced one needs a
                    // prefix.
                    prefix = findPrefix(ns, scope);
                }
                attrName = qualify(prefix, ns, a.getLocalName(), scope, attrs);
            }
            attribute(attrs, attrName, a.getValue());
        }
        sb.append('<').append(name).append(attrs);
        if (!elt.hasChildNodes()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        // An indent size of 0 turns layout off, and all content is written as it is.
        boolean layout = indentSize > 0 && isElementOnly(elt);
        for (Node c = elt.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (layout) {
                if (c.getNodeType() == Node.TEXT_NODE) {
                    // Under layout, text children hold only white space; they are replaced by the
                    // new lines and indents.
                    continue;
                }
                // Each child goes on its own line at level + 1, and the end tag goes back to
                // level. With indent 2, a child at level 2 gets 4 spaces.
                newLine(level + 1);
            }
            writeNode(c, scope, level + 1);
        }
        if (layout) {
            newLine(level);
        }
        sb.append("</").append(name).append('>');
    }

    /** Returns prefix:local (or local for an empty prefix), declaring the prefix if needed. */
    private static String qualify(String prefix, String ns, String local, Map<String, String> scope,
            StringBuilder attrs) {
        String uri = ns == null ? "" : ns;
        // An unbound prefix counts as "". So a no-namespace element needs no declaration, except
        // under a default namespace, where it gets xmlns="".
        if (!"xml".equals(prefix) && !uri.equals(scope.get(prefix) == null ? "" : scope.get(prefix))) {
            scope.put(prefix, uri);
            attribute(attrs, prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, uri);
        }
        return prefix.length() == 0 ? local : prefix + ':' + local;
    }

    /** Finds a non-default prefix bound to the namespace, or makes up a new one. */
    private String findPrefix(String ns, Map<String, String> scope) {
        for (Map.Entry<String, String> e : scope.entrySet()) {
            // The default prefix is skipped because it never applies to attributes.
            if (e.getKey().length() > 0 && e.getValue().equals(ns)) {
                return e.getKey();
            }
        }
        if (XLINK_NS.equals(ns) && !scope.containsKey("xlink")) {
            return "xlink";
        }
        String prefix;
        do {
            // Pre-increment makes the first prefix ns1. Prefixes already in scope are passed over.
            prefix = "ns" + (++generatedPrefixes);
        } while (scope.containsKey(prefix));
        return prefix;
    }

    /**
     * Tells whether the element holds elements only, white space aside, and may be laid out.
     * Text content never is: a line break between its spans would read back as a space.
     */
    private static boolean isElementOnly(Element elt) {
        if (elt instanceof SVGTextContentElement) {
            return false;
        }
        // The nearest xml:space wins, up through the ancestors. An absent attribute reads as "",
        // and "default" ends the search.
        for (Node p = elt; p instanceof Element; p = p.getParentNode()) {
            String space = ((Element) p).getAttributeNS(XML_NS, "space");
            if (space.length() > 0) {
                if (space.equals("preserve")) {
                    return false;
                }
                break;
            }
        }
        for (Node c = elt.getFirstChild(); c != null; c = c.getNextSibling()) {
            short t = c.getNodeType();
            if (t == Node.CDATA_SECTION_NODE || t == Node.ENTITY_REFERENCE_NODE
                    || (t == Node.TEXT_NODE && c.getNodeValue().trim().length() > 0)) {
                return false;
            }
        }
        return true;
    }

    private void newLine(int level) {
        sb.append('\n');
        for (int i = level * indentSize; i > 0; i--) {
            sb.append(' ');
        }
    }

    private static void attribute(StringBuilder attrs, String name, String value) {
        attrs.append(' ').append(name).append("=\"");
        escape(attrs, value, true);
        attrs.append('"');
    }

    /** Appends text with the markup characters escaped. */
    private static void escape(StringBuilder sb, String s, boolean attribute) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                // Escaping '>' keeps "]]>" out of text content.
                case '>': sb.append("&gt;"); break;
                // Always escaped, because parsers turn a literal CR into LF.
                case '\r': sb.append("&#13;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                // In attribute values a literal newline or tab is normalised to a space when read,
                // so they are escaped there.
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default: sb.append(c);
            }
        }
    }
}
