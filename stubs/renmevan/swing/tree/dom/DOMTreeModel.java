// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.tree.dom;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.batik.dom.AbstractDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Tree model over a W3C DOM document. Each tree node is a DefaultMutableTreeNode holding its DOM
 * node as user object; the root stands for the document itself. A node filter decides which
 * nodes are shown (a rejected or skipped node is hidden with its subtree; the document and its
 * root element are always shown). The model follows the document's insert and remove mutation
 * events as they happen, so a node added to the DOM has its tree node at once.
 */
public class DOMTreeModel extends DefaultTreeModel {

    private static final String[] EVENT_TYPES = {
        "DOMNodeInserted", "DOMNodeRemoved", "DOMAttrModified", "DOMCharacterDataModified"
    };

    private Document document;
    private NodeFilter nodeFilter;
    private final Map<Node, DefaultMutableTreeNode> treeNodes = new HashMap<Node, DefaultMutableTreeNode>();
    private final EventListener domListener = new EventListener() {
        public void handleEvent(Event evt) {
            domChanged((MutationEvent) evt);
        }
    };

    /**
     * Creates an empty model.
     */
    public DOMTreeModel() {
        this(null);
    }

    /**
     * Creates a model over the given document, null for none.
     */
    public DOMTreeModel(Document document) {
        super(null);
        setDocument(document);
    }

    /**
     * Shows the given document, null for an empty tree.
     */
    public void setDocument(Document document) {
        if (this.document != null) {
            for (String type : EVENT_TYPES) {
                ((EventTarget) this.document).removeEventListener(type, domListener, false);
            }
        }
        this.document = document;
        if (document != null) {
            if (document instanceof AbstractDocument) {
                ((AbstractDocument) document).setEventsEnabled(true);
            }
            for (String type : EVENT_TYPES) {
                ((EventTarget) document).addEventListener(type, domListener, false);
            }
        }
        rebuild();
    }

    /**
     * Returns the document shown, or null.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Sets the filter of shown nodes, null to show all, and rebuilds the tree.
     */
    public void setNodeFilter(NodeFilter nodeFilter) {
        this.nodeFilter = nodeFilter;
        rebuild();
    }

    /**
     * Returns the tree node of a DOM node, or null if the node is hidden or not in the document.
     */
    public TreeNode getTreeNode(Node node) {
        return treeNodes.get(node);
    }

    /**
     * Moves the node's DOM node before its previous shown sibling; does nothing at the top.
     */
    public void moveNodeUp(DefaultMutableTreeNode treeNode) {
        Node node = (Node) treeNode.getUserObject();
        DefaultMutableTreeNode previous = treeNode.getPreviousSibling();
        if (node.getParentNode() != null && previous != null) {
            node.getParentNode().insertBefore(node, (Node) previous.getUserObject());
        }
    }

    /**
     * Moves the node's DOM node after its next shown sibling; does nothing at the bottom.
     */
    public void moveNodeDown(DefaultMutableTreeNode treeNode) {
        Node node = (Node) treeNode.getUserObject();
        DefaultMutableTreeNode next = treeNode.getNextSibling();
        if (node.getParentNode() != null && next != null) {
            node.getParentNode().insertBefore(node, ((Node) next.getUserObject()).getNextSibling());
        }
    }

    /**
     * Removes the node's DOM node from its parent.
     */
    public void removeNode(DefaultMutableTreeNode treeNode) {
        Node node = (Node) treeNode.getUserObject();
        if (node.getParentNode() != null) {
            node.getParentNode().removeChild(node);
        }
    }

    private void rebuild() {
        treeNodes.clear();
        setRoot(document == null ? null : build(document));
    }

    private DefaultMutableTreeNode build(Node node) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        treeNodes.put(node, treeNode);
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (isShown(child)) {
                treeNode.add(build(child));
            }
        }
        return treeNode;
    }

    private boolean isShown(Node node) {
        if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
            return false;
        }
        return node.getNodeType() == Node.DOCUMENT_NODE || node == document.getDocumentElement()
                || nodeFilter == null || nodeFilter.acceptNode(node) == NodeFilter.FILTER_ACCEPT;
    }

    /** Inserted: fires after the insert; removed: fires before the node is detached. */
    private void domChanged(MutationEvent evt) {
        Node node = (Node) evt.getTarget();
        if (evt.getType().equals("DOMNodeInserted")) {
            DefaultMutableTreeNode parent = treeNodes.get(node.getParentNode());
            if (parent == null || treeNodes.containsKey(node) || !isShown(node)) {
                return;
            }
            int index = 0;
            for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
                if (treeNodes.containsKey(n)) {
                    index++;
                }
            }
            insertNodeInto(build(node), parent, index);
            return;
        }
        DefaultMutableTreeNode treeNode = treeNodes.get(node);
        if (treeNode == null || treeNode.getParent() == null) {
            return;
        }
        if (evt.getType().equals("DOMNodeRemoved")) {
            for (Enumeration<TreeNode> e = treeNode.depthFirstEnumeration(); e.hasMoreElements();) {
                treeNodes.remove(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
            }
            removeNodeFromParent(treeNode);
        } else if (!evt.getType().equals("DOMAttrModified") || "id".equals(evt.getAttrName())) {
            nodeChanged(treeNode);
        }
    }
}
