// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.tree.dom;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A tree of the nodes of a W3C DOM document, shown through a {@link DOMTreeModel}. Elements are
 * labelled with their tag name and, if wanted, their id; text is shown trimmed and shortened.
 */
public class DOMTree extends JTree {

    private static final int MAX_TEXT = 40;
    private boolean idVisible;

    /**
     * Creates a tree with an empty DOMTreeModel.
     */
    public DOMTree() {
        super(new DOMTreeModel());
    }

    /**
     * Sets whether element labels also show the id, e.g. {@code rect [r1]}.
     */
    public void setIdVisible(boolean idVisible) {
        this.idVisible = idVisible;
        treeDidChange();
    }

    /**
     * Shows the given document, null for an empty tree, and clears the selection; the root
     * element is shown expanded.
     */
    public void setDocument(Document document) {
        clearSelection();
        DOMTreeModel model = (DOMTreeModel) getModel();
        model.setDocument(document);
        if (document != null && document.getDocumentElement() != null) {
            TreeNode rootElement = model.getTreeNode(document.getDocumentElement());
            expandPath(new TreePath(model.getPathToRoot(rootElement)));
        }
    }

    /**
     * Returns the document shown, or null.
     */
    public Document getDocument() {
        return ((DOMTreeModel) getModel()).getDocument();
    }

    /**
     * Labels a tree node from its DOM node.
     */
    @Override
    public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {
        if (!(value instanceof DefaultMutableTreeNode)
                || !(((DefaultMutableTreeNode) value).getUserObject() instanceof Node)) {
            return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        }
        Node node = (Node) ((DefaultMutableTreeNode) value).getUserObject();
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                String id = ((Element) node).getAttribute("id");
                return idVisible && id.length() > 0 ? node.getNodeName() + " [" + id + "]" : node.getNodeName();
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                String text = shorten(node.getNodeValue());
                return text.length() > 0 ? text : node.getNodeName();
            case Node.COMMENT_NODE:
                return "<!-- " + shorten(node.getNodeValue()) + " -->";
            case Node.PROCESSING_INSTRUCTION_NODE:
                return "<?" + node.getNodeName() + " " + shorten(node.getNodeValue()) + "?>";
            default:
                return node.getNodeName();
        }
    }

    private static String shorten(String text) {
        text = text.trim().replaceAll("\\s+", " ");
        return text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) + "..." : text;
    }
}
