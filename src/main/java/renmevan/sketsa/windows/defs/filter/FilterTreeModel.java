/*
 * Mirrors the element children of an SVG filter element as a Swing tree, so a tree view can show
 * and reorder them. setSVGFilterElement walks the DOM with a TreeWalker that sees elements only.
 * It builds a DefaultMutableTreeNode for each element, holding the DOM node as its user object,
 * and two maps link each tree node to its DOM node and back. The move and remove methods change
 * the DOM first and then rebuild or drop the matching tree nodes, so the tree is always refreshed
 * from the DOM.
 */
package renmevan.sketsa.windows.defs.filter;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class FilterTreeModel extends DefaultTreeModel {
    private SVGFilterElement element;
    /**
     * Tree node to DOM node and the reverse. buildTree fills both maps, and reload and removeNode
     * take entries out, so getTreeNode can find the node for a DOM element.
     */
    private Map<TreeNode, org.w3c.dom.Node> treeNodeMap = new HashMap<TreeNode, org.w3c.dom.Node>();
    private Map<org.w3c.dom.Node, TreeNode> domNodeMap = new HashMap<org.w3c.dom.Node, TreeNode>();

    public FilterTreeModel() {
        // Starts with no root; the tree stays empty until setSVGFilterElement is given an element.
        super(null);
    }

    public void setSVGFilterElement(SVGFilterElement element) {
        // A null element is ignored, leaving the previous element, maps and root in place.
        if (element == null) {
            return;
        }
        this.element = element;

        // Both maps are cleared before the rebuild so nodes of the previous filter are not found
        // again.
        treeNodeMap.clear();
        domNodeMap.clear();

        DocumentTraversal travelsal = (DocumentTraversal) element.getOwnerDocument();
        // Only element nodes are visited, so text and comment nodes inside the filter get no tree
        // node. The walker starts at the filter element itself, which becomes the root.
        TreeWalker tw = travelsal.createTreeWalker(element, NodeFilter.SHOW_ELEMENT, null, false); // we don't expand EntityReference

        TreeNode rootNode = buildTree(tw);
        this.setRoot(rootNode);
    }

    public SVGFilterElement getSVGFilterElement() {
        return this.element;
    }
    
    /**
     * Builds the subtree for the walker's current node depth first, moving the walker onto each
     * element child and recursing. Example: a filter holding feBlend then feOffset gives a root
     * with two leaf children in document order.
     */
    private MutableTreeNode buildTree(TreeWalker tw) {
        org.w3c.dom.Node n = tw.getCurrentNode();

        DefaultMutableTreeNode result = new DefaultMutableTreeNode(n);
        treeNodeMap.put(result, n);
        domNodeMap.put(n, result);

        for (org.w3c.dom.Node child = tw.firstChild(); child != null; child = tw.nextSibling()) {
            MutableTreeNode treeNode = buildTree(tw);
            if (treeNode != null) {
                result.add(treeNode);
            }
        }
        // The loop leaves the walker on the last child visited. Putting it back on n lets the
        // caller's nextSibling step go to n's next sibling; without it that step would start from
        // a deeper node and end the caller's loop early.
        tw.setCurrentNode(n);
        return result;
    }

    @Override
    public boolean isLeaf(Object node) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        org.w3c.dom.Node domNode = (org.w3c.dom.Node) treeNode.getUserObject();
        return !domNode.hasChildNodes();
    }

    /**
     * Edits made through a tree cell editor are dropped, so in this model the DOM changes only
     * through the move and remove methods.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // do nothing
    }

    /** reload the TreeNode */
    public void reload(TreeNode node) {
        // Null is ignored, which also covers reload(getParent()) on the root.
        if (node == null) {
            return;
        }

        // Rebuilds one node's children from the DOM. Map entries of its current direct children
        // are dropped and the children detached. A fresh subtree is then built for the same DOM
        // node and its children are moved under this existing node, so the node itself, and any
        // path holding it, stays valid.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        org.w3c.dom.Node domNode = (org.w3c.dom.Node) treeNode.getUserObject();

        // remove old children
        for (int i=0; i < treeNode.getChildCount(); i++) {
            DefaultMutableTreeNode tn = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            org.w3c.dom.Node dn = (org.w3c.dom.Node) tn.getUserObject();

            treeNodeMap.remove(tn);
            domNodeMap.remove(dn);
        }
        treeNode.removeAllChildren();

        Document doc = domNode.getOwnerDocument();
        DocumentTraversal travelsal = (DocumentTraversal) doc;
        TreeWalker tw = travelsal.createTreeWalker(domNode, NodeFilter.SHOW_ELEMENT, null, false); // we don't expand EntityReference

        MutableTreeNode child = buildTree(tw);
        if (child != null) {
            // we don't create a child node, we just copy its subnodes (if any)
            while (child.getChildCount() > 0) {
                // add takes the node away from its current parent, so index 0 always holds the
                // next child and the loop ends when the fresh subtree is empty.
                treeNode.add((MutableTreeNode) child.getChildAt(0));
            }
        }
        // Fires the structure change so views redraw this node's subtree.
        super.reload(node);
    }

    public TreeNode getTreeNode(org.w3c.dom.Node domNode) {
        // Returns null for a DOM node that has no tree node, such as one that was removed.
        return this.domNodeMap.get(domNode);
    }

    public void moveNodeUp(TreeNode node) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        // Moving up inserts the DOM node before its previous sibling. Nothing happens for the
        // first child, which has no previous sibling.
        DefaultMutableTreeNode prevTreeNode = treeNode.getPreviousSibling();

        org.w3c.dom.Node domNode = (org.w3c.dom.Node) treeNode.getUserObject();
        org.w3c.dom.Node prevNode = (prevTreeNode != null) ? (org.w3c.dom.Node) prevTreeNode.getUserObject() : null;
        org.w3c.dom.Node parentNode = domNode.getParentNode();

        if (parentNode != null && prevNode != null) {
            parentNode.insertBefore(domNode, prevNode); // the domNode it self is moved
            // The parent is rebuilt from the DOM rather than the two tree nodes being swapped.
            reload(treeNode.getParent());
        }
    }

    public void moveNodeDown(TreeNode node) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        DefaultMutableTreeNode nextTreeNode = treeNode.getNextSibling();
        // insertBefore needs the node that should follow, so the sibling two places down is taken.
        // Example: for children A,B,C, moving A finds C and gives B,A,C. Moving B finds nothing
        // after C and takes the append branch, giving A,C,B.
        nextTreeNode = (nextTreeNode != null) ? nextTreeNode.getNextSibling() : null;

        org.w3c.dom.Node domNode = (org.w3c.dom.Node) treeNode.getUserObject();
        org.w3c.dom.Node nextNode = (nextTreeNode != null) ?(org.w3c.dom.Node) nextTreeNode.getUserObject() : null;
        org.w3c.dom.Node parentNode = domNode.getParentNode();

        if (parentNode != null) {
            if (nextNode != null) {
                parentNode.insertBefore(domNode, nextNode);
            // node is in last position, then use appendChild
            } else {
                // Removing and then appending puts the node at the end of the parent.
                parentNode.removeChild(domNode);
                parentNode.appendChild(domNode);
            }
            reload(treeNode.getParent());
        }
    }

    /**
     * Detaches the DOM node first, then removeNodeFromParent notifies the views and both map
     * entries are dropped. A node whose DOM node has no parent is left alone.
     */
    public void removeNode(TreeNode node) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        org.w3c.dom.Node domNode = (org.w3c.dom.Node) treeNode.getUserObject();
        org.w3c.dom.Node parentNode = domNode.getParentNode();

        if (parentNode != null) {
            parentNode.removeChild(domNode);

            removeNodeFromParent(treeNode);
            
            domNodeMap.remove(domNode);
            treeNodeMap.remove(treeNode);
        }
    }
}
