/*
 * Round-trip tests for SVGWriter. A document is built in memory with a comment, characters that
 * need escaping in an attribute and in text, xml:space, an xlink attribute and adjacent tspans. It
 * is written to text, parsed back with Batik's SAX SVG factory, and compared through dump, a text
 * form of the tree. A second test hands the writer a NodeRange for one element and checks that the
 * start and end indices the range holds afterwards bracket exactly that element's markup.
 */
package renmevan.sketsa.io;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;
import java.util.TreeSet;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.util.XMLConstants;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Writes SVG documents and parses them back with Batik, as saving and the source editor do.
 */
public class SVGWriterTest {

    private static final String SVG_NS = "http://www.w3.org/2000/svg";
    private static final String XLINK_NS = "http://www.w3.org/1999/xlink";

    /** A document built as the New dialog builds one: no namespace declaration in the DOM. */
    private static SVGDocument document() {
        // The DOM gets the root svg element in the SVG namespace but no xmlns attribute, so the
        // parsed tree matches in dump only if the written text declares the namespace.
        SVGDocument doc = (SVGDocument) SVGDOMImplementation.getDOMImplementation()
                .createDocument(SVG_NS, "svg", null);
        Element root = doc.getDocumentElement();
        Element g = add(root, "g");
        g.appendChild(doc.createComment(" note "));
        // The value holds quotes, an ampersand, angle brackets and a newline; XML attribute
        // parsing turns a literal newline into a space, so it must be written escaped to come back
        // unchanged.
        add(g, "rect").setAttributeNS(null, "title", "a \"b\" & <c>\n");
        Element text = add(g, "text");
        // xml:space preserve keeps the spaces around the text content; dump compares non-blank
        // text untrimmed, so a lost space fails the test.
        text.setAttributeNS(XMLConstants.XML_NAMESPACE_URI, "xml:space", "preserve");
        text.setAttributeNS(null, "id", "t");
        text.appendChild(doc.createTextNode("  1 < 2 & 3  "));
        // The href is in the xlink namespace, for which the writer has to emit a prefix and its
        // declaration.
        add(g, "image").setAttributeNS(XLINK_NS, "href", "a.png");
        // The two tspans have no white space between them; indentation written between them would
        // parse back as extra text nodes and break the two-children assertion.
        Element spans = add(g, "text");
        spans.setAttributeNS(null, "id", "spans");
        add(spans, "tspan").appendChild(doc.createTextNode("He"));
        add(spans, "tspan").appendChild(doc.createTextNode("lo"));
        return doc;
    }

    private static Element add(Element parent, String name) {
        Element e = parent.getOwnerDocument().createElementNS(SVG_NS, name);
        parent.appendChild(e);
        return e;
    }

    private static SVGDocument parse(String text) throws IOException {
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        return f.createSVGDocument("file:/test.svg", new StringReader(text));
    }

    /**
     * A null range writes the whole document without tracking any element's position.
     */
    private static String write(Document doc, NodeRange range) throws IOException {
        StringWriter out = new StringWriter();
        SVGWriter.write(doc, out, range);
        return out.toString();
    }

    /** The tree as text: names with namespaces, sorted attributes, text; layout white space left out. */
    private static String dump(Node n) {
        // Blank text, such as layout white space, adds nothing, while other non-element nodes add
        // their type number and value, so a comment and a text node with the same value differ.
        if (n.getNodeType() != Node.ELEMENT_NODE) {
            return n.getNodeValue().trim().length() == 0 ? "" : n.getNodeType() + "'" + n.getNodeValue() + "'";
        }
        Set<String> attrs = new TreeSet<String>();
        NamedNodeMap map = n.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Attr a = (Attr) map.item(i);
            // Only specified attributes count, which skips values the parser fills in as defaults,
            // and namespace declarations are left out because the built DOM has none.
            if (a.getSpecified() && !XMLConstants.XMLNS_NAMESPACE_URI.equals(a.getNamespaceURI())) {
                attrs.add("{" + a.getNamespaceURI() + "}" + a.getLocalName() + "=" + a.getValue());
            }
        }
        // Names are written as {namespace}local and the TreeSet sorts the attributes, so a
        // different prefix or attribute order in the output leaves the dump the same.
        StringBuilder sb = new StringBuilder("{" + n.getNamespaceURI() + "}" + n.getLocalName() + attrs + "(");
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            sb.append(dump(c));
        }
        return sb.append(")").toString();
    }

    @Test
    public void writtenDocumentParsesBackToTheSameTree() throws IOException {
        SVGDocument doc = document();

        SVGDocument back = parse(write(doc, null));

        assertEquals(dump(doc.getDocumentElement()), dump(back.getDocumentElement()));
        assertEquals("no layout white space between spans", 2, back.getElementById("spans").getChildNodes().getLength());
    }

    @Test
    public void rangeCoversTheWrittenElement() throws IOException {
        SVGDocument doc = document();
        NodeRange range = new NodeRange(doc.getElementById("t"));

        // The write sets the range's start and end indices as offsets into the output, so this
        // substring is the markup of the text element t.
        String text = write(doc, range).substring(range.getStartIndex(), range.getEndIndex());

        assertTrue(text, text.startsWith("<text "));
        // The content comes out with < and & escaped and its leading and trailing spaces kept.
        assertTrue(text, text.endsWith(">  1 &lt; 2 &amp; 3  </text>"));
    }
}
