/*
 * Shows the DOM of one filter element as a single-selection JTree over a FilterTreeModel. Moving,
 * removing and adding nodes each wrap their DOM change in an undo step from the canvas's undo
 * manager, so setSVGFilterElement must supply a canvas before any of these calls. After a move,
 * the moved node is selected again by looking up the tree node for the same DOM node.
 */
package renmevan.sketsa.windows.defs.filter;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.svg.SVGFilterPrimitiveStandardAttributes;

public class FilterTree extends JTree {
    private VectorCanvas canvas;
    
    public FilterTree() {
        putClientProperty("JTree.lineStyle", "Angled");
        setModel(null);
        
        TreeSelectionModel selectionModel  = getSelectionModel();
        selectionModel.setSelectionMode(
                TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        FilterTreeModel model = new FilterTreeModel();
        setModel(model);
        FilterTreeCellRenderer renderer = new FilterTreeCellRenderer();
        setCellRenderer(renderer);
    }
    
    /**
     * Stores the canvas only to reach its undo manager, and points the model at the given filter
     * element.
     */
    public void setSVGFilterElement(VectorCanvas canvas, SVGFilterElement element) {
        this.canvas =canvas;
        FilterTreeModel model = (FilterTreeModel) getModel();
        model.setSVGFilterElement(element);
    }
    
    public SVGFilterElement getSVGFilterElement() {
        FilterTreeModel model = (FilterTreeModel) getModel();
        return model.getSVGFilterElement();
    }
    
    public void moveSelectedUp() {
        DefaultMutableTreeNode treeNode;
        // Single selection mode means this is the only selected node.
        treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        FilterTreeModel model = (FilterTreeModel) getModel();
        if (treeNode == model.getRoot()) {
            return; // cannot move the root
        }
        
        // initialize undo manager
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Move node up");

        model.moveNodeUp(treeNode);

        // always call end
        undoManager.end();
        
        // Each tree node's user object is its DOM node. After the move, model.getTreeNode maps
        // that DOM node back to the tree node that is now in the model, and that node is selected.
        Node domNode = (Node) treeNode.getUserObject();
        treeNode = (DefaultMutableTreeNode) model.getTreeNode(domNode);
        setSelectionPath(new TreePath(treeNode.getPath()));
    }
 
    public void moveSelectedDown() {
        DefaultMutableTreeNode treeNode;
        treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        FilterTreeModel model = (FilterTreeModel) getModel();
        if (treeNode == model.getRoot()) {
            return; // cannot move the root
        }
        
        // initialize undo manager
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Move node down");

        model.moveNodeDown(treeNode);

        // always call end
        undoManager.end();
        
        Node domNode = (Node) treeNode.getUserObject();
        treeNode = (DefaultMutableTreeNode) model.getTreeNode(domNode);
        setSelectionPath(new TreePath(treeNode.getPath()));
    }
    
    public void removeSelected() {
        DefaultMutableTreeNode treeNode;
        treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        FilterTreeModel model = (FilterTreeModel) getModel();
        if (treeNode == model.getRoot()) {
            return; // cannot remove the root
        }
        
        // initialize undo manager
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Remove node");

        model.removeNode(treeNode);

        // always call end
        undoManager.end();
    }
    
    /**
     * Creates an element with the given local name in the SVG namespace and appends it as the last
     * child. Filter primitives always go under the filter root; any other element goes under the
     * selected node, so a selection is needed in that case. The parent tree node is then reloaded,
     * and the new node is selected only when select is true.
     */
    public void add(String name, boolean select) {
        FilterTreeModel model = (FilterTreeModel) getModel();
        Node filterElt = model.getSVGFilterElement();
        Document doc = filterElt.getOwnerDocument();
        SVGElement elt = (SVGElement) doc.createElementNS("http://www.w3.org/2000/svg", name);
        
        DefaultMutableTreeNode treeNode;
        Node domNode;
        if (elt instanceof SVGFilterPrimitiveStandardAttributes) {
            treeNode = (DefaultMutableTreeNode) model.getRoot();
            domNode = (Node)treeNode.getUserObject();
        } else {
            treeNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
            domNode = (Node)treeNode.getUserObject();
        }
       
        // initialize undo manager
        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Add node");

        // The append is the only DOM change recorded in this undo step; reload and selection
        // happen after it ends.
        domNode.appendChild(elt);
        // always call end
        undoManager.end();
        
        model.reload(treeNode);
        
        if (select) {
            treeNode = (DefaultMutableTreeNode) model.getTreeNode(elt);
            setSelectionPath(new TreePath(treeNode.getPath()));
        }
    }
}
