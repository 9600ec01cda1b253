package renmevan.sketsa.canvas;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import renmevan.sketsa.util.SVGNodeFilter;

/**
 * TreeWalker filter for the elements that can be selected on the canvas. Other nodes are
 * rejected with their subtree, so nothing inside defs or other unsupported elements is walked.
 */
public class SVGSelectableNodeFilter extends SVGNodeFilter {

    /**
     * Creates a new SVGSelectableNodeFilter.
     */
    public SVGSelectableNodeFilter() {
    }

    /**
     * Accepts the selectable graphics and container elements.
     * @param n the node to test
     * @return FILTER_ACCEPT for a selectable element, otherwise FILTER_REJECT
     */
    public short acceptNode(Node n) {
        if (n instanceof Element && CanvasUtilities.isSelectableElement((Element) n)) {
            return FILTER_ACCEPT;
        }
        // FILTER_REJECT, unlike FILTER_SKIP, makes a TreeWalker skip the whole subtree. A
        // selectable element inside a rejected one is never reached.
        return FILTER_REJECT;
    }
}
