package renmevan.sketsa.io;

import org.w3c.dom.Node;

/**
 * The character range a node takes in the text written by <code>SVGWriter</code>.
 */
public class NodeRange {

    private Node node;
    /**
     * -1 means not written. The values stay -1 if the node is never reached in the document.
     */
    private int startIndex = -1;
    /**
     * Exclusive end, so substring(start, end) of the written text is exactly the node.
     */
    private int endIndex = -1;

    /**
     * Creates a range for the node; both indexes stay -1 until the node is written.
     * @param node the node to locate
     */
    public NodeRange(Node node) {
        this.node = node;
    }

    /**
     * Gets the node to locate.
     * @return the node
     */
    public Node getNode() {
        return node;
    }

    /**
     * Gets the offset where the node starts.
     * @return the offset of its start tag, or -1 if not written
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Sets the offset where the node starts.
     * @param startIndex the offset
     */
    public void setStartIndex(int startIndex) {
        // Offsets count from the start of the written text, including the XML declaration.
        this.startIndex = startIndex;
    }

    /**
     * Gets the offset where the node ends.
     * @return the offset just after its end tag, or -1 if not written
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * Sets the offset where the node ends.
     * @param endIndex the offset
     */
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
