package renmevan.sketsa.windows.defs.gradient;

import renmevan.sketsa.util.SVGNodeFilter;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * TreeWalker filter: graphics elements are returned, and every other node is skipped rather than
 * rejected, so its children are still walked.
 */
public class SVGPaintNodeFilter extends SVGNodeFilter
{
    public SVGPaintNodeFilter()
    {
        super();
    }


    /**
     * Test whether the given node is acceptable by this filter.
     *
     * @param n the node that should be tested
     * @return NodeFilter.FILTER_ACCEPT if n is a graphics element,
     *    otherwise NodeFilter.FILTER_SKIP so that n is skipped but its children are still considered.
     */
    public short acceptNode(Node n) {
        short result = NodeFilter.FILTER_SKIP;
        
        if (isGraphicsElement(n)) {
            result = NodeFilter.FILTER_ACCEPT;
        }
        return result; 
    }     
}
