package renmevan.sketsa.canvas;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.event.MouseInputAdapter;

import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.ext.awt.image.GraphicsUtil;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.SVGConstants;
import org.openide.util.NbBundle;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGGElement;
import org.w3c.dom.svg.SVGTransformable;

/**
 * The drawing canvas. It shows an SVGDocument rendered by Batik at a zoom
 * factor, with the grid, the selection, the current tool and the text caret
 * on top, and hands mouse and key events to the selection and then to the
 * current tool. Canvas pixels are document units times the zoom factor.
 */
public class VectorCanvas extends JComponent {

    // tools are shared by all canvases: the canvas each tool was last bound to
    private static final Map<Tool, VectorCanvas> boundTools = new WeakHashMap<Tool, VectorCanvas>();
    private CanvasModel model;
    private CanvasSelection canvasSelection;
    private TextEditor textEditor;
    private CanvasUserAgent userAgent;
    private DOMUndoManager undoManager;
    private CanvasGrid canvasGrid;
    private Tool tool;
    private Tool previousTool;
    private double zoomFactor = 1;
    private AffineTransform transform = new AffineTransform();
    private BufferedImage offscreen;
    private boolean gridVisible;
    private boolean snapToGrid;

    /**
     * Creates an empty canvas
     */
    public VectorCanvas() {
        canvasSelection = new CanvasSelection();
        canvasSelection.setVectorCanvas(this);
        // The user agent must exist before the model, which hands it to every Batik context it
        // builds.
        userAgent = new CanvasUserAgent(this);
        model = new CanvasModel(userAgent);
        undoManager = new DOMUndoManager();
        canvasGrid = new CanvasGrid();
        // needs the selection: it clears the selection
        textEditor = new TextEditor();
        textEditor.setVectorCanvas(this);
        setTransferHandler(new CanvasTransferHandler());
        setPreferredSize(new Dimension());
        setFocusable(true);
        setOpaque(true);

        // events go to the selection first; it may change the tool, so the
        // tool is read again afterwards
        MouseInputAdapter mouseHandler = new MouseInputAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.mouseClicked(evt);
                Tool t = getBoundTool();
                if (t != null) t.mouseClicked(evt);
            }

            @Override
            public void mousePressed(MouseEvent evt) {
                // a press takes the keys back, e.g. from the zoom combo's editor
                requestFocusInWindow();
                if (canvasSelection.isEnabled()) canvasSelection.mousePressed(evt);
                Tool t = getBoundTool();
                if (t != null) t.mousePressed(evt);
            }

            @Override
            public void mouseReleased(MouseEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.mouseReleased(evt);
                Tool t = getBoundTool();
                if (t != null) t.mouseReleased(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.mouseEntered(evt);
                Tool t = getBoundTool();
                if (t != null) t.mouseEntered(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.mouseExited(evt);
                Tool t = getBoundTool();
                if (t != null) t.mouseExited(evt);
            }

            @Override
            public void mouseDragged(MouseEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.mouseDragged(evt);
                Tool t = getBoundTool();
                if (t != null) t.mouseDragged(evt);
            }

            @Override
            public void mouseMoved(MouseEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.mouseMoved(evt);
                Tool t = getBoundTool();
                if (t != null) t.mouseMoved(evt);
            }
        };
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addKeyListener(new KeyListener() {

            public void keyTyped(KeyEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.keyTyped(evt);
                Tool t = getBoundTool();
                if (t != null) t.keyTyped(evt);
            }

            public void keyPressed(KeyEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.keyPressed(evt);
                Tool t = getBoundTool();
                if (t != null) t.keyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                if (canvasSelection.isEnabled()) canvasSelection.keyReleased(evt);
                Tool t = getBoundTool();
                if (t != null) t.keyReleased(evt);
            }
        });
    }

    /**
     * The current tool, unless another canvas has bound it since.
     */
    private Tool getBoundTool() {
        // A tool is shared between canvases. Once another canvas has bound it, this canvas neither
        // forwards events to it nor paints it. The map's weak keys let a tool nothing else
        // references drop out.
        return tool != null && boundTools.get(tool) == this ? tool : null;
    }

    /**
     * Shows a document, replacing the current one; the undo history is
     * cleared and the property "document" is fired.
     * @param doc the SVGDocument, or <code>null</code> for none
     * @throws org.apache.batik.bridge.BridgeException if the document can not
     * be rendered; the current document is kept then
     */
    public void setSVGDocument(SVGDocument doc) {
        SVGDocument old = model.getSVGDocument();
        // The text edit and the selection are cleared while the old document is still bound. If
        // model.setSVGDocument throws, the steps after it do not run, so the undo history stays on
        // the old document.
        textEditor.stopEdit();
        canvasSelection.clearSelection();
        model.setSVGDocument(doc);
        // Errors Batik stored while the old document was rendered must not be mistaken for errors
        // of edits to the new one.
        userAgent.exceptionHandled();
        undoManager.setSVGDocument(doc);
        // Old edits refer to nodes of the previous document and could not be undone against this
        // one.
        undoManager.discardAllEdits();
        // The canvas size and offscreen image follow the new document size at the current zoom.
        layoutView(zoomFactor);
        repaint();
        Tool t = getBoundTool();
        if (t != null) {
            // The bound tool is restarted so it works on the new document.
            t.startTool();
        }
        firePropertyChange("document", old, doc);
    }

    /**
     * Returns the current document.
     * @return the SVGDocument, or <code>null</code> if there is none
     */
    public SVGDocument getSVGDocument() {
        return model.getSVGDocument();
    }

    /**
     * Returns the model that holds the document and its rendering.
     * @return the CanvasModel
     */
    public CanvasModel getModel() {
        return model;
    }

    /**
     * Returns the user agent through which Batik reports errors.
     * @return the EditorUserAgent
     */
    public EditorUserAgent getEditorUserAgent() {
        return userAgent;
    }

    /**
     * Returns the undo manager that records the edits of the document.
     * @return the DOMUndoManager
     */
    public DOMUndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Returns the selection.
     * @return the CanvasSelection
     */
    public CanvasSelection getCanvasSelection() {
        return canvasSelection;
    }

    /**
     * Returns the in-place text editor.
     * @return the TextEditor
     */
    public TextEditor getTextEditor() {
        return textEditor;
    }

    /**
     * Returns the grid.
     * @return the CanvasGrid
     */
    public CanvasGrid getCanvasGrid() {
        return canvasGrid;
    }

    /**
     * Returns the transform from rendering tree space (that of
     * <code>GraphicsNode.getGlobalTransform()</code>) to canvas pixels. Do
     * not modify it.
     * @return the view transform
     */
    public AffineTransform getTransform() {
        return transform;
    }

    /**
     * Returns the view transform, if asked followed by the viewing transform of
     * the root svg element, which then maps the user space of the root's
     * children to canvas pixels.
     * @param viewing <code>true</code> to include the root viewing transform
     * @return a new transform
     */
    public AffineTransform getTransform(boolean viewing) {
        // A copy, so callers may change it without touching the view transform.
        AffineTransform at = new AffineTransform(transform);
        GraphicsNode gn = model.getGraphicsNode(model.getSVGSVGElement());
        if (viewing && gn != null) {
            at.concatenate(gn.getGlobalTransform());
        }
        return at;
    }

    /**
     * Returns the zoom factor.
     * @return the zoom factor, 1 is 100%
     */
    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the zoom factor; values of zero or less are ignored. The canvas
     * resizes, so listeners learn of it from the resize event.
     * @param zoom the zoom factor, 1 is 100%
     * @throws OutOfMemoryError if the view is too large
     */
    public void setZoomFactor(double zoom) {
        // Zero or a negative factor would give an empty or inverted view, so such values change
        // nothing.
        if (zoom <= 0) {
            return;
        }
        // layoutView allocates the image before it changes any field. An OutOfMemoryError leaves
        // the zoom, transform and size as they were.
        layoutView(zoom);
        // The selection border is in canvas pixels, so it must be recomputed for the new scale.
        canvasSelection.updateBorder();
        repaint();
    }

    /**
     * Returns whether the grid is shown.
     * @return <code>true</code> if the grid is shown
     */
    public boolean isGridVisible() {
        return gridVisible;
    }

    /**
     * Shows or hides the grid.
     * @param gridVisible <code>true</code> to show the grid
     */
    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
        repaint();
    }

    /**
     * Returns whether tools snap to the grid.
     * @return <code>true</code> if tools snap to the grid
     */
    public boolean isSnapToGrid() {
        return snapToGrid;
    }

    /**
     * Turns snapping to the grid on or off.
     * @param snapToGrid <code>true</code> to snap
     */
    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    /**
     * Returns the current tool.
     * @return the Tool, or <code>null</code> if there is none
     */
    public Tool getTool() {
        return tool;
    }

    /**
     * Returns the tool that was current before the last change of tool.
     * @return the Tool, or <code>null</code>
     */
    public Tool getPreviousTool() {
        return previousTool;
    }

    /**
     * Ends the current tool and binds and starts the given one, also when it
     * is the current one (tools are shared between canvases).
     * @param tool the Tool, or <code>null</code> for none
     */
    public void setTool(Tool tool) {
        // The old tool is ended only if it is still bound here. A tool another canvas has taken is
        // left running there.
        Tool old = getBoundTool();
        if (old != null) {
            old.endTool();
        }
        // previousTool changes only on a real switch. Setting the same tool again keeps it.
        if (this.tool != tool) {
            previousTool = this.tool;
        }
        this.tool = tool;
        if (tool != null) {
            // Binding takes the tool from any other canvas. That canvas's getBoundTool then
            // returns null.
            boundTools.put(tool, this);
            tool.setVectorCanvas(this);
            tool.startTool();
        }
        repaint();
    }

    /**
     * Renders the whole view again from the rendering tree, resizing the
     * canvas if the document size changed, and updates the selection border.
     */
    public void refresh() {
        // With an unchanged size the existing image is reused. Otherwise layoutView allocates a
        // new one and renders into it.
        if (getViewSize(zoomFactor).equals(getPreferredSize())) {
            render(null);
        } else {
            layoutView(zoomFactor);
        }
        canvasSelection.updateBorder();
        repaint();
    }

    /**
     * Renders an area of the view again.
     * @param area the area in rendering tree space, or <code>null</code> for
     * the whole view
     */
    public void refresh(Rectangle2D area) {
        if (area == null) {
            refresh();
            return;
        }
        // The area is mapped to canvas pixels and grown by 2 on each side, to cover antialiased
        // edges and rounding of the bounds.
        Rectangle r = transform.createTransformedShape(area).getBounds();
        r.grow(2, 2);
        // render clears and repaints only inside this rectangle. The rest of the offscreen image
        // is left as it was.
        render(r);
        repaint(r);
    }

    /**
     * Sets the current selection again, so that selection listeners and the
     * border follow a change of the selected elements.
     */
    public void refreshSelection() {
        // The same list is set again only to notify the selection listeners and update the border.
        canvasSelection.setSelectionList(canvasSelection.getSelectionList());
    }

    /**
     * Releases the document rendering and unbinds the current tool.
     */
    public void dispose() {
        Tool t = getBoundTool();
        if (t != null) {
            t.endTool();
            t.setVectorCanvas(null);
        }
        // Every tool bound to this canvas is unbound, not only the current one.
        boundTools.values().removeAll(Collections.singleton(this));
        tool = null;
        previousTool = null;
        textEditor.stopEdit();
        model.dispose();
        // The undo manager is detached and its history dropped, since the edits refer to the
        // released document.
        undoManager.setSVGDocument(null);
        undoManager.discardAllEdits();
        offscreen = null;
    }

    /**
     * Removes the selected elements from the document and refreshes. The root
     * element is never removed. Call inside an undo batch.
     */
    public void deleteSelection() {
        // With rootFails false the root is left out rather than refused. When both a parent and
        // its descendant are selected, the descendant is removed from the already detached parent.
        for (SVGElement elt : getOrderedSelection(false)) {
            elt.getParentNode().removeChild(elt);
        }
        canvasSelection.clearSelection();
        refresh();
    }

    /**
     * Puts the selected elements, in document order, into a new group at the
     * place of the topmost one, and selects the group. Call inside an undo
     * batch.
     * @throws IllegalStateException if the elements do not share one parent or
     * the root is selected
     */
    public void groupSelection() {
        List<SVGElement> list = getOrderedSelection(true);
        // An empty selection is a no-op and creates no group.
        if (list.isEmpty()) {
            return;
        }
        Node parent = list.get(0).getParentNode();
        for (SVGElement elt : list) {
            if (elt.getParentNode() != parent) {
                throw new IllegalStateException(NbBundle.getMessage(VectorCanvas.class, "MSG_DifferentParents.Text"));
            }
        }
        SVGElement group = (SVGElement) getSVGDocument().createElementNS(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_G_TAG);
        // The last element in document order is painted on top. Inserting the group after it keeps
        // the group at that stacking place, and insertBefore appends when the next sibling is
        // null.
        parent.insertBefore(group, list.get(list.size() - 1).getNextSibling());
        for (SVGElement elt : list) {
            group.appendChild(elt);
        }
        canvasSelection.setSelectionList(new ArrayList<SVGElement>(Collections.singletonList(group)));
    }

    /**
     * Replaces each selected group by its children, which take over the
     * group's transform, and selects them. Call inside an undo batch.
     * @throws IllegalStateException if no group is selected or the root is
     * selected
     */
    public void ungroupSelection() {
        List<SVGElement> newList = new ArrayList<SVGElement>();
        boolean found = false;
        for (SVGElement elt : getOrderedSelection(true)) {
            if (!(elt instanceof SVGGElement)) {
                newList.add(elt);
                continue;
            }
            found = true;
            // An absent transform reads as the empty string, which the length check below treats
            // as none.
            String groupTransform = elt.getAttributeNS(null, SVGConstants.SVG_TRANSFORM_ATTRIBUTE);
            Node parent = elt.getParentNode();
            while (elt.getFirstChild() != null) {
                // Each first child moves in front of the group, so the children keep their order
                // and the group's stacking place. Text nodes move too, but only selectable
                // elements join the new selection.
                Node child = parent.insertBefore(elt.getFirstChild(), elt);
                if (child instanceof SVGElement && CanvasUtilities.isSelectableElement((Element) child)) {
                    newList.add((SVGElement) child);
                }
                if (child instanceof SVGTransformable && groupTransform.length() > 0) {
                    Element e = (Element) child;
                    // The group's transform goes before the child's own. Group "translate(10,0)"
                    // with child "scale(2)" gives "translate(10,0) scale(2)", the same result as
                    // the nesting gave. trim drops the trailing space when the child had no
                    // transform.
                    String t = groupTransform + " " + e.getAttributeNS(null, SVGConstants.SVG_TRANSFORM_ATTRIBUTE);
                    e.setAttributeNS(null, SVGConstants.SVG_TRANSFORM_ATTRIBUTE, t.trim());
                }
            }
            parent.removeChild(elt);
        }
        // Checked after the loop. With no group selected nothing has been moved, and the selection
        // is unchanged.
        if (!found) {
            throw new IllegalStateException(NbBundle.getMessage(VectorCanvas.class, "MSG_NoGroup.Text"));
        }
        canvasSelection.setSelectionList(newList);
    }

    /**
     * Moves the selected elements to the top of their parents. Call inside an
     * undo batch.
     * @throws IllegalStateException if the root is selected
     */
    public void moveTopSelection() {
        // Appending in document order puts the selected elements on top while keeping their
        // relative order.
        for (SVGElement elt : getOrderedSelection(true)) {
            elt.getParentNode().appendChild(elt);
        }
    }

    /**
     * Moves the selected elements to the bottom of their parents. Call inside
     * an undo batch.
     * @throws IllegalStateException if the root is selected
     */
    public void moveBottomSelection() {
        List<SVGElement> list = getOrderedSelection(true);
        // Going backwards and inserting each at the front keeps the relative order. With A before
        // B, B goes first and A lands in front of it.
        for (int i = list.size() - 1; i >= 0; i--) {
            Node parent = list.get(i).getParentNode();
            parent.insertBefore(list.get(i), parent.getFirstChild());
        }
    }

    /**
     * Moves each selected element one element up (later) among its siblings.
     * Call inside an undo batch.
     * @throws IllegalStateException if the root is selected
     */
    public void moveUpSelection() {
        List<SVGElement> list = getOrderedSelection(true);
        // The topmost selected element moves first, so one below it does not jump over a selected
        // neighbour that has not moved yet.
        for (int i = list.size() - 1; i >= 0; i--) {
            Node next = list.get(i);
            // Text and comment siblings are passed over, so a step always moves past one element.
            do {
                next = next.getNextSibling();
            } while (next != null && next.getNodeType() != Node.ELEMENT_NODE);
            // a selected element above stays there, so keep below it
            if (next != null && !list.contains(next)) {
                // When next is the last child its next sibling is null, and insertBefore then
                // appends.
                next.getParentNode().insertBefore(list.get(i), next.getNextSibling());
            }
        }
    }

    /**
     * Moves each selected element one element down (earlier) among its
     * siblings. Call inside an undo batch.
     * @throws IllegalStateException if the root is selected
     */
    public void moveDownSelection() {
        List<SVGElement> list = getOrderedSelection(true);
        // Document order moves the lowest first, so each element never passes a selected one below
        // it.
        for (SVGElement elt : list) {
            Node prev = elt;
            do {
                prev = prev.getPreviousSibling();
            } while (prev != null && prev.getNodeType() != Node.ELEMENT_NODE);
            if (prev != null && !list.contains(prev)) {
                prev.getParentNode().insertBefore(elt, prev);
            }
        }
    }

    /**
     * Returns the selected elements that are in the document, in document
     * order, without the root element.
     * @param rootFails <code>true</code> to throw if the root is selected
     */
    private List<SVGElement> getOrderedSelection(boolean rootFails) {
        List<SVGElement> ordered = new ArrayList<SVGElement>();
        SVGDocument doc = getSVGDocument();
        if (doc == null) {
            return ordered;
        }
        // A set keeps the membership test in collect cheap. Selected elements no longer in the
        // document are never found and so drop out.
        Set<SVGElement> selected = new HashSet<SVGElement>(canvasSelection.getSelectionList());
        if (rootFails && selected.contains(doc.getDocumentElement())) {
            throw new IllegalStateException(NbBundle.getMessage(VectorCanvas.class, "MSG_RootElement.Text"));
        }
        // The walk starts at the root's children, so the root itself is never listed.
        collect(doc.getDocumentElement(), selected, ordered);
        return ordered;
    }

    private static void collect(Node node, Set<SVGElement> selected, List<SVGElement> list) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            // The walk goes on into selected elements, so a selected element and a selected
            // descendant both appear, the parent first.
            if (selected.contains(n)) {
                list.add((SVGElement) n);
            }
            collect(n, selected, list);
        }
    }

    /**
     * Returns the document size times the zoom factor.
     */
    private Dimension getViewSize(double zoom) {
        Dimension2D size = model.getDocumentSize();
        if (size == null) {
            return new Dimension();
        }
        // The document size is scaled and rounded to whole pixels. 200 × 100 at zoom 1.5 gives 300
        // × 150.
        return new Dimension((int) Math.round(size.getWidth() * zoom), (int) Math.round(size.getHeight() * zoom));
    }

    /**
     * Sizes the canvas and its offscreen image for the zoom factor and renders.
     * If the image can not be allocated nothing changes.
     */
    private void layoutView(double zoom) {
        Dimension size = getViewSize(zoom);
        BufferedImage image = null;
        // A view with zero width or height gets no image, and render then draws nothing.
        if (size.width > 0 && size.height > 0) {
            // ARGB, so cleared areas are transparent and the background shows through. At 4 bytes
            // per pixel, a 10000 × 10000 view needs about 400 MB, which is where an
            // OutOfMemoryError can come from.
            image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        }
        // Fields are changed only after the allocation succeeded.
        offscreen = image;
        zoomFactor = zoom;
        transform = AffineTransform.getScaleInstance(zoom, zoom);
        setPreferredSize(size);
        revalidate();
        render(null);
    }

    /**
     * Renders the document into the offscreen image.
     * @param area the area in canvas pixels, or <code>null</code> for all
     */
    private void render(Rectangle area) {
        if (offscreen == null) {
            return;
        }
        Graphics2D g2d = GraphicsUtil.createGraphics(offscreen);
        if (area != null) {
            g2d.clip(area);
        }
        // Clear wipes the pixels to transparent, and only inside the clip when an area was given.
        // SrcOver is restored before the tree is painted.
        g2d.setComposite(AlphaComposite.Clear);
        g2d.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());
        g2d.setComposite(AlphaComposite.SrcOver);
        GraphicsNode root = model.getRootGraphicsNode();
        if (root != null) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The zoom scale maps rendering tree space to canvas pixels.
            g2d.transform(transform);
            root.paint(g2d);
        }
        g2d.dispose();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        // The background fills what the transparent parts of the offscreen image leave uncovered.
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        if (offscreen != null) {
            g2d.drawImage(offscreen, 0, 0, null);
        }
        // Paint order is drawing, grid, selection, bound tool, then text caret, so each later
        // layer stays visible over the earlier ones.
        if (gridVisible) {
            Rectangle clip = g2d.getClipBounds();
            // The grid is drawn only over the repainted clip, not over the whole canvas.
            canvasGrid.paint(g2d, clip != null ? clip : new Rectangle(getWidth(), getHeight()));
        }
        canvasSelection.paint(g2d);
        Tool t = getBoundTool();
        if (t != null) {
            t.paint(g2d);
        }
        textEditor.paint(g2d);
        g2d.dispose();
    }
}
