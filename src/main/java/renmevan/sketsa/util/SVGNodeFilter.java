package renmevan.sketsa.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Base of the node filters that tell SVG graphics and container elements apart.
 */
public abstract class SVGNodeFilter implements NodeFilter {

    /**
     * Local names are matched case-sensitively, for example textPath.
     */
    private static final Set<String> GRAPHICS = new HashSet<String>(Arrays.asList(
            "circle", "ellipse", "image", "line", "path", "polygon", "polyline", "rect", "text",
            "use", "tspan", "tref", "textPath"));
    private static final Set<String> CONTAINERS = new HashSet<String>(Arrays.asList(
            "a", "defs", "glyph", "g", "marker", "mask", "missing-glyph", "pattern", "svg",
            "switch", "symbol"));

    /**
     * Creates a new SVGNodeFilter.
     */
    public SVGNodeFilter() {
    }

    /**
     * Tests whether the node is an SVG graphics element.
     * @param n the node
     * @return true for an SVG graphics element, such as rect or text
     */
    protected boolean isGraphicsElement(Node n) {
        return isSVGElement(n, GRAPHICS);
    }

    /**
     * Tests whether the node is an SVG container element.
     * @param n the node
     * @return true for an SVG container element, such as g or svg
     */
    protected boolean isContainerElement(Node n) {
        return isSVGElement(n, CONTAINERS);
    }

    private static boolean isSVGElement(Node n, Set<String> names) {
        // Null and non-elements give false. So does a name outside the SVG namespace, or with no
        // namespace (local name null).
        return n != null && n.getNodeType() == Node.ELEMENT_NODE
                && SVGConstants.SVG_NAMESPACE_URI.equals(n.getNamespaceURI())
                && names.contains(n.getLocalName());
    }
}
