package renmevan.sketsa.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Node filter that hides text nodes made of white space only, except where
 * <code>xml:space="preserve"</code> applies.
 */
public class EmptyTextNodeFilter implements NodeFilter {

    private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

    /**
     * Creates a new EmptyTextNodeFilter.
     */
    public EmptyTextNodeFilter() {
    }

    /**
     * Rejects white-space-only text nodes, accepts everything else.
     * @param n the node to test
     * @return FILTER_REJECT for an empty text node, otherwise FILTER_ACCEPT
     */
    public short acceptNode(Node n) {
        // Non-text nodes, and text with any character above U+0020, are kept.
        if (n.getNodeType() != Node.TEXT_NODE || n.getNodeValue().trim().length() > 0) {
            return FILTER_ACCEPT;
        }
        // The nearest ancestor that declares xml:space decides. Any value but preserve rejects;
        // with no declaration the node is rejected.
        for (Node p = n.getParentNode(); p instanceof Element; p = p.getParentNode()) {
            String space = ((Element) p).getAttributeNS(XML_NS, "space");
            if (space.length() > 0) {
                return "preserve".equals(space) ? FILTER_ACCEPT : FILTER_REJECT;
            }
        }
        return FILTER_REJECT;
    }
}
