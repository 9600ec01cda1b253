/*
 * Shows the canvas's SVG document as a DOM tree and mirrors the selection both ways between the
 * tree and the canvas. A canvas selection event is turned into tree paths and selected in the
 * tree. A tree selection event is turned back into a list of selectable SVG elements and handed to
 * the canvas selection. Two flags, set around each programmatic update, stop each listener from
 * echoing the change back to the other. Move, remove and add commands wrap the DOM change in a
 * named step on the canvas's undo manager. Moves and adds then reselect the affected node and
 * scroll to it later on the event queue; every completed command refreshes the canvas.
 */
package renmevan.sketsa.windows.domeditor;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.CanvasSelectionAdapter;
import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.EmptyTextNodeFilter;
import renmevan.swing.tree.dom.DOMTree;
import renmevan.swing.tree.dom.DOMTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.traversal.NodeFilter;

/**
 * CanvasDOMTree synchronises VectorCanvas's selection list into the DOMTree
 * programatically selected tree path.
 *
 */
public class CanvasDOMTree extends DOMTree {

    /** Vector canvas reference */
    protected VectorCanvas canvas;

    /** Protect recursive call */
    protected boolean treeSelectionInProgress = false;
    /**
     * Pairs with treeSelectionInProgress. While true, the tree is applying a selection that came
     * from the canvas, so selectionValueChanged ignores the resulting tree events.
     */
    protected boolean canvasSelectionInProgress = false;
    /**
     * Null while empty text nodes are shown. Otherwise it holds the EmptyTextNodeFilter installed
     * on the DOMTreeModel.
     */
    protected NodeFilter nodeFilter;
    protected boolean emptyTextVisible;

    /**
     * Constructs and initializes the CanvasDOMTree
     */
    public CanvasDOMTree(VectorCanvas canvas) {
        super();

        this.canvas = canvas;

        // install canvas selection listner
        canvas.getCanvasSelection().addSelectionListener(new CanvasSelectionAdapter(){

            @Override
            public void valueChanged(CanvasSelectionEvent evt) {
                canvasSelectionValueChanged(evt);
            }
        });

        // install tree selection listner
        TreeSelectionModel selectionModel = getSelectionModel();
        // Discontiguous mode lets several unrelated nodes be selected at once, matching a
        // multi-element canvas selection.
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        selectionModel.addTreeSelectionListener(new TreeSelectionListener(){

            public void valueChanged(TreeSelectionEvent evt) {
                selectionValueChanged(evt);
            }
        });

        // empty text node is not visible
        emptyTextVisible = true;
        // The field is forced to true first so that setEmptyTextVisible(false) gets past its
        // no-change guard and actually installs the filter; with the field left at its default
        // false, the call would return at once.
        setEmptyTextVisible(false);

        // by default the ID value are displayed
        setIdVisible(true);

        // finally we set document root
        setDocument(canvas.getSVGDocument());
    }

    public VectorCanvas getVectorCanvas() {
        return canvas;
    }

    /**
     * Set document root
     */
    public void setSVGDocument(SVGDocument doc){
        setDocument(doc);
    }

    public SVGDocument getSVGDocument(){
        return (SVGDocument) getDocument();
    }

    public void setEmptyTextVisible(boolean b){

        // Returning on no change avoids re-setting the model's filter needlessly.
        if (b == emptyTextVisible) return;

        emptyTextVisible = b;

        if (emptyTextVisible)
            nodeFilter = null;
        else
            nodeFilter = new EmptyTextNodeFilter();

        DOMTreeModel model = (DOMTreeModel) getModel();

        model.setNodeFilter(nodeFilter);
    }

    public boolean isEmptyTextVisible(){
        return emptyTextVisible;
    }

    /**
     * Invoked by the CanvasSelection.
     */
    protected synchronized void canvasSelectionValueChanged(final CanvasSelectionEvent evt) {

        if (treeSelectionInProgress) return;

        List list = evt.getSelectionList();
        // A null or empty canvas selection leaves the tree selection as it is rather than clearing
        // it.
        if (list == null) return;
        if (list.size() == 0) return;

        TreePath[] treePaths = new TreePath[list.size()];

        // treePaths keeps the same indexes as the canvas list. A node with no tree node, such as
        // one hidden by the filter, leaves its slot null: with three selected nodes where the
        // second has no tree node, treePaths[1] stays null.
        for (int i = 0; i < list.size(); i++) {
            Node node = (Node) list.get(i);
            DOMTreeModel treeModel = (DOMTreeModel) getModel();
            TreeNode treeNode = treeModel.getTreeNode(node);

            if (treeNode != null) {
                TreeNode[] treeNodes = treeModel.getPathToRoot(treeNode);

                treePaths[i] = new TreePath(treeNodes);
            }
        }

        // prevent the tree selection from interrupting/somehow misbehave
        canvasSelectionInProgress = true;
        // The finally clears the flag even if setSelectionPaths throws; a flag left set would make
        // every later tree selection be ignored.
        try {
            setSelectionPaths(treePaths);
        } finally {
            canvasSelectionInProgress = false;
        }

        // The path for the last canvas-selected node is scrolled into view on a later event-queue
        // turn, after the current selection handling finishes.
        final TreePath lastPath = treePaths[treePaths.length - 1];
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                scrollPathToVisible(lastPath);
            }
        });
    }

    /**
     * Invoked by selection tree.
     */
    protected synchronized void selectionValueChanged(TreeSelectionEvent evt) {

        // Ignores tree events raised by canvasSelectionValueChanged's own setSelectionPaths call.
        if (canvasSelectionInProgress) return;

        // get selected elements from the tree
        List<SVGElement> list = new ArrayList<SVGElement>();
        // Reads the whole current tree selection, not the event's delta, so the canvas always
        // receives the full set. A null result, meaning nothing is selected, returns before the
        // canvas selection is touched.
        TreePath[] treePaths = getSelectionPaths();

        if (treePaths == null) return;

        for (int i = 0; i < treePaths.length; i++) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            Object node = treeNode.getUserObject();
            // Only DOM elements that CanvasUtilities accepts as selectable reach the canvas; text
            // nodes and other node types are skipped.
            if (node instanceof Element) {
                Element elt = (Element) node;
                if (CanvasUtilities.isSelectableElement(elt))
                    list.add((SVGElement) elt);
            }
        }

        // prevent the canvas selection from interrupting/somehow misbehave
        treeSelectionInProgress = true;
    
        // The canvas receives the elements in reverse of the tree's selection order: tree
        // selection a, b, c becomes c, b, a.
        Collections.reverse(list);
        
        try {
            canvas.getCanvasSelection().setSelectionList(list);
            // When the canvas selection supplies a tool, the canvas switches to it; a null tool
            // leaves the current tool in place.
            Tool selectionTool = canvas.getCanvasSelection().getSelectionTool();
            if (selectionTool != null) {
                canvas.setTool(selectionTool);
            }
        } finally {
            // Cleared in finally so a failing canvas update cannot leave canvas selection events
            // muted.
            treeSelectionInProgress = false;
        }

        // update ui
        canvas.repaint();
    }

    public void moveSelectedUp() {

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        DOMTreeModel model = (DOMTreeModel) getModel();

        // The document's root element is never moved; the call just returns.
        if (treeNode.getUserObject() == ((SVGDocument) model.getDocument()).getRootElement())
            return;

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Move Node");

        // end() runs in finally, so the "Move Node" undo step is closed even if the move throws.
        try {
            // do the move first
            model.moveNodeUp(treeNode);
        } finally {
            undoManager.end();
        }

        // get the treenode
        Node domNode = (Node) treeNode.getUserObject();
        // The tree node is looked up again through its DOM node, so the new selection uses
        // whatever node the model now holds for it after the move.
        treeNode = (DefaultMutableTreeNode) model.getTreeNode(domNode);
        final TreePath treePath = new TreePath(treeNode.getPath());
        setSelectionPath(treePath);

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                scrollPathToVisible(treePath);
            }
        });

        // we tell the canvas to repaint itself (if needed)
        canvas.refresh();
    }

    public void moveSelectedDown() {

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        DOMTreeModel model = (DOMTreeModel) getModel();

        // Works like moveSelectedUp, but moves the node down and the root element is again left in
        // place.
        if (treeNode.getUserObject() == ((SVGDocument) model.getDocument()).getRootElement())
            return;

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Move Node");

        try {
            // do the move first
            model.moveNodeDown(treeNode);
        } finally {
            undoManager.end();
        }

        // get the treenode
        Node domNode = (Node) treeNode.getUserObject();
        treeNode = (DefaultMutableTreeNode) model.getTreeNode(domNode);
        final TreePath treePath = new TreePath(treeNode.getPath());
        setSelectionPath(treePath);

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                scrollPathToVisible(treePath);
            }
        });

        // we tell the canvas to repaint itself (if needed)
        canvas.refresh();
    }

    public void removeSelected() {

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
        DOMTreeModel model = (DOMTreeModel) getModel();

        // The root element is never removed. Unlike the move and add commands, nothing is
        // reselected afterwards.
        if (treeNode.getUserObject() == ((SVGDocument) model.getDocument()).getRootElement())
            return;

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Remove Node");

        try {
            // remove the node
            model.removeNode(treeNode);
        } finally {
            undoManager.end();
        }

        // we tell the canvas to repaint itself (if needed)
        canvas.refresh();
    }

    /**
     * Appends domNode as the last child of the most recently selected tree node; with nothing
     * selected it returns silently.
     */
    public void addToSelected(Node domNode) throws Exception {

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();

        if (treeNode == null)
            return;

        Node node = (Node) treeNode.getUserObject();

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Add Node");
        // append
        try {
            node.appendChild(domNode);
            Exception exception;
            // The editor user agent may hold an exception raised while the new node was being
            // processed. Rethrowing it here sends that failure through the same rollback as an
            // exception from appendChild itself.
            exception = canvas.getEditorUserAgent().getException();
            if (exception != null) {
                throw exception;
            }
        } catch (Exception ex) {
            // Rollback order: the undo step is cancelled, then domNode is detached if it got
            // attached, then the agent's exception is marked handled so it is not reported again,
            // and finally the exception reaches the caller. end() still runs afterwards from the
            // finally block.
            undoManager.cancel();
            Node parent = domNode.getParentNode();
            if (parent != null) {
                parent.removeChild(domNode);
            }
            canvas.getEditorUserAgent().exceptionHandled();
            throw ex;
        } finally {
            undoManager.end();
        }

        // get the treenode
        DOMTreeModel model = (DOMTreeModel) getModel();
        treeNode = (DefaultMutableTreeNode) model.getTreeNode(domNode);
        final TreePath treePath = new TreePath(treeNode.getPath());
        setSelectionPath(treePath);

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                scrollPathToVisible(treePath);
            }
        });

        // we tell the canvas to repaint itself (if needed)
        canvas.refresh();
    }

    /**
     * Inserts domNode as a sibling just before the most recently selected node; with nothing
     * selected it returns silently.
     */
    public void addAboveSelected(Node domNode) throws Exception {

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();

        if (treeNode == null)
            return;

        Node node = (Node) treeNode.getUserObject();
        Node parentNode = node.getParentNode();

        // A selected node with no parent cannot take a sibling, so this fails with a
        // NullPointerException instead of inserting.
        if (parentNode == null)
            throw new NullPointerException("No parent found");

        Document doc = null;
        if (parentNode.getNodeType() == Node.DOCUMENT_NODE) {
            doc = (Document) parentNode;
        } else {
            doc = parentNode.getOwnerDocument();
        }

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Add Node");

        // insert before
        try {
            parentNode.insertBefore(domNode,node);
            Exception exception;
            exception = canvas.getEditorUserAgent().getException();
            if (exception != null) {
                throw exception;
            }
        } catch (Exception ex) {
            // Same rollback as in addToSelected: cancel the undo step, detach domNode, clear the
            // agent's exception and rethrow.
            undoManager.cancel();
            Node parent = domNode.getParentNode();
            if (parent != null) {
                parent.removeChild(domNode);
            }
            canvas.getEditorUserAgent().exceptionHandled();
            throw ex;
        } finally {
            undoManager.end();
        }

        // get the treenode
        DOMTreeModel model = (DOMTreeModel) getModel();
        // After a successful insert, the new node is selected and scrolled into view, as in
        // addToSelected.
        treeNode = (DefaultMutableTreeNode) model.getTreeNode(domNode);
        final TreePath treePath = new TreePath(treeNode.getPath());
        setSelectionPath(treePath);

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                scrollPathToVisible(treePath);
            }
        });

        // we tell the canvas to repaint itself (if needed)
        canvas.refresh();
    }
}
