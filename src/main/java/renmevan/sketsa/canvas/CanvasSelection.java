package renmevan.sketsa.canvas;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.canvas.event.CanvasSelectionListener;
import renmevan.sketsa.canvas.tool.MoveTool;
import renmevan.sketsa.canvas.tool.ResizeTool;
import renmevan.sketsa.canvas.tool.SelectionTool;
import renmevan.sketsa.canvas.tool.TextTool;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.options.CanvasOptions;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGTextElement;

/**
 * Keeps the list of selected SVG elements of a VectorCanvas and renders
 * the selection bounding box and its handles as lightweight
 * rectangle shapes.
 * 
 */
public class CanvasSelection {
    
    // event listener collection
    private EventListenerList listenerList;
    
    // collection of selected SVG elements
    private List<SVGElement> selectionList;
    
    // bounding box
    private Map<String, Rectangle2D> border;
    
    // selection rendering
    private Paint strokePaint;
    private Stroke dashed;

    // additional tolerance around the selection bounds
    private int insetsWidth = 6;
    
    // for drawing the handlers
    private int handleSize = 6;

    // flags
    private boolean enabled; 
    private boolean boundsVisible;
    private boolean handlesVisible;
    
    // target canvas
    private VectorCanvas canvas;

    // selection and editing (resize) tools
    private SelectionTool selectionTool;
    
    private Tool cursorTool;
    
    /** constructor */
    public CanvasSelection() {
        listenerList = new EventListenerList();
        selectionList = new ArrayList<SVGElement>();
        
        boundsVisible = true;
        handlesVisible = false;
        enabled = false;
        
        border = new HashMap<String, Rectangle2D>();
        // Key "0" is the bounding box and "1" to "9" are the handles, row by row from top-left to
        // bottom-right; every key from 0 to 9 must exist because paint, resetBorder, updateBorder
        // and mouseMoved all fetch them without null checks.
        for (int i=0; i<=9; i++){
            Rectangle2D r = new Rectangle2D.Double();
            border.put(Integer.toString(i), r);
        }
        resetBorder();
        
        float dash1[] = {4.0f};
        dashed = new BasicStroke(1.0f,
                                 BasicStroke.CAP_BUTT,
                                 BasicStroke.JOIN_MITER,
                                 10.0f,
                                 dash1,
                                 0.0f);
        CanvasOptions prefs = CanvasOptions.getInstance();
        strokePaint = prefs.getSelectionColor();
    }


    /**
     * Paint border selection including handles if necessary.
     * @param g2d the Graphics2D
     */
    public void paint(Graphics2D g2d) {
        if (!boundsVisible && !handlesVisible) return;
        
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        
        CanvasOptions prefs = CanvasOptions.getInstance();
        // The colour is read again on each paint so that a change in the canvas options shows
        // without rebuilding the selection.
        strokePaint = prefs.getSelectionColor();
        g2d.setPaint(strokePaint);
        // The dashed stroke also applies to the handles, but fill() ignores the stroke, so only
        // the bounding box shows dashes.
        g2d.setStroke(dashed);
        
        if (boundsVisible) {
            Rectangle2D r = border.get(Integer.toString(0));
            g2d.draw(r);
        }
        
        if (handlesVisible) {

            for (int i = 1; i <= 9; i++) {
                Rectangle2D handle = border.get(Integer.toString(i));
                g2d.fill(handle);
            }
        }
        
        // The caller's paint and stroke are restored so that later painting on the same Graphics2D
        // is unaffected.
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
    
    /**
     * Sets the target VectorCanvas.
     *
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        
        this.canvas = canvas;
    }
    
    /**
     * Returns the target VectorCanvas.
     * @return the VectorCanvas
     */
    public VectorCanvas getVectorCanvas() {
        return this.canvas;
    }
    
    public void setSelectionTool(SelectionTool tool) {
        this.selectionTool = tool;
    }
    
    public SelectionTool getSelectionTool() {
        return this.selectionTool;
    }
    
    @Deprecated
    public void setResizeTool(ResizeTool tool) {
    }
    
    @Deprecated
    public ResizeTool getResizeTool() {
        return null;
    }
    
    @Deprecated
    public void setMoveTool(MoveTool tool) {
    }

    @Deprecated
    public MoveTool getMoveTool() {
        return null;
    }
    
    /**
     * Returns the Paint used for the selection border and handle.
     * @return the Paint.
     */
    public Paint getStrokePaint() {
        return this.strokePaint;
    }

    /**
     * Returns the Stroke used for the selection.
     * @return the current stroke.
     */
    public Stroke getStroke() {
        return this.dashed;
    }
    
    /**
     * Adds a CanvasSelectionListener to the CanvasSelection.
     *
     * @param listener the CanvasSelectionListener to add.
     */
    public void addSelectionListener(CanvasSelectionListener listener) {
        listenerList.add(CanvasSelectionListener.class, listener);
    }

    /**
     * Removes a CanvasSelectionListener from the CanvasSelection.
     *
     * @param listener the CanvasSelectionListener to remove.
     */
    public void removeSelectionListener(CanvasSelectionListener listener) {
        listenerList.remove(CanvasSelectionListener.class, listener);
    }
    
    /**
     * Notify valueChanged event
     */
    private void fireValueChanged() {
        Object[] listeners = listenerList.getListenerList();
        CanvasSelectionEvent event = new CanvasSelectionEvent(this, selectionList);

        // EventListenerList stores class/listener pairs in one flat array, so the loop steps by 2
        // and walks backwards, notifying the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CanvasSelectionListener.class) {
                ((CanvasSelectionListener) listeners[i + 1]).valueChanged(event);
            }
        }
    }
    
    /**
     * Notify borderChanged event
     */
    private void fireBorderChanged() {
        Object[] listeners = listenerList.getListenerList();
        CanvasSelectionEvent event = new CanvasSelectionEvent(this, selectionList);

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CanvasSelectionListener.class) {
                ((CanvasSelectionListener) listeners[i + 1]).borderChanged(event);
            }
        }
    }
    
    /**
     * Clear the current selection if there is one, and fire valueChanged. 
     */
    public void clearSelection() {
        // Needs a canvas; calling this before setVectorCanvas throws NullPointerException.
        Cursor prevCursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try {
            if (selectionList != null) selectionList.clear();
            // reset the border
            resetBorder();
            // valueChanged is fired before borderChanged, so listeners see the emptied list before
            // the hidden border.
            fireValueChanged();
            fireBorderChanged();
        } finally {
            canvas.setCursor(prevCursor);
        }

    }

    /**
     * Reset selection border. This will update the border map
     * before it fired the borderChanged event.
     */
    protected void resetBorder() {
        // reset the border
        for (int i=0; i<=9; i++){
            Rectangle2D r = border.get(Integer.toString(i));
            // A negative width and height makes each rectangle empty, so contains() is false for
            // every point and fill() draws nothing; that is how the border is hidden.
            r.setRect(-1,-1,-1,-1);
        }
    }
    
    /**
     * Sets the X/Y drawing the bounding box.
     * @param boundsVisible if <code>true</code> render the bounding box
     */
    public void setBoundsVisible(boolean boundsVisible) {
        this.boundsVisible = boundsVisible;
    }
    
    /**
     * Returns the X/Y drawing the bounding box.
     * @return <code>true</code> if the bounding box visible otherwise
     * <code>false</code>.
     */
    public boolean isBoundsVisible() {
        return this.boundsVisible;
    }
    
    /**
     * Sets the drawing of the selection handlers.
     * @param handlesVisible if <code>true</code> render the handlers otherwise
     * <code>false</code>.
     */
    public void setHandlesVisible(boolean handlesVisible) {
        this.handlesVisible = handlesVisible;
    }
    
    /**
     * Returns the flag for drawing the selection handlers.
     * @return <code>true</code> if the handlers visible otherwise
     * <code>false</code>.
     */
    public boolean isHandlessVisible() {
        return this.handlesVisible;
    }
    
    /**
     * Sets the flag of the CanvasSelection is enabled or not.
     * @param enabled if <code>true</code> then enable if otherwise <code>false</code>
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Returns the flag of the CanvasSelection is enabled or not.
     * @return <code>true</code> if the CanvasSelection enable otherwise <code>false</code>
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets the CanvasSelection is enabled and visible or not.
     *
     * @param enabled if <code>true</code> then enable the CanvasSelection otherwise <code>false</code>
     * @param visible if <code>true</code>
     * then render the border otherwise,
     * <code>false</code> the border will not be drawn.
     * 
     * @deprecated use {@link #setEnabledVisible(boolean, boolean, boolean)}
     */
    @Deprecated
    public void setEnabledVisible(boolean enabled, boolean visible) {
        setEnabledVisible(enabled, visible, visible);
    }
    
    /**
     * Sets the CanvasSelection is enabled and visible or not.
     *
     * @param enabled if <code>true</code> then enable the CanvasSelection otherwise <code>false</code>
     * @param boundsVisible if <code>true</code> render the bounding box
     * @param handleVisible if <code>true</code> render the handlers
     */
    public void setEnabledVisible(boolean enabled, boolean boundsVisible, boolean handleVisible) {
        setEnabled(enabled);
        setBoundsVisible(boundsVisible);
        setHandlesVisible(handleVisible);
    }    

    /**
     * Sets the X/Y drawing the bounding box and handlers.
     *
     * @param boundsVisible if <code>true</code> render the bounding box
     * @param handleVisible if <code>true</code> render the handlers
     *
     * @see #setBoundsVisible
     * @see #setHandlesVisible
     */
    public void setVisible(boolean boundsVisible, boolean handleVisible) {
        setBoundsVisible(boundsVisible);
        setHandlesVisible(handleVisible);
    }

    /**
     * Returns the list of selected SVGElement.
     * 
     * @return the List of selected SVGElement.
     */
    public List<SVGElement> getSelectionList() {
        return this.selectionList;
    }
    
    /**
     * Sets the selection. if selectionList is <code>null</code> then
     * this is equivalent calling <code>clearSelection()</code> otherwise,
     * the current selection will be updated by the new list of SVGElement,
     * valueChanged is fired and the border is updated.
     *
     * @param selectionList List of selected SVGElement or <code>null</code> to
     * clear the selection.
     * 
     * @see #clearSelection()
     * @see #getSelectionList()
     */
    public void setSelectionList(List<SVGElement> selectionList) {
        if (selectionList == null) {
            clearSelection();
        } else {
            Cursor prevCursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            try {
                // The list is kept by reference, not copied, so later changes the caller makes to
                // it change the selection without firing an event.
                this.selectionList = selectionList;
                fireValueChanged();
                // The border is updated after valueChanged, so valueChanged listeners that read
                // the border still see the old one.
                updateBorder();
            } finally {
                canvas.setCursor(prevCursor);
            }
        }
    }
    
    /**
     * Get the current border. This returns all border not just
     * the base border.
     * @return the border map 
     */
    public Map<String, Rectangle2D> getBorder() {
        return this.border;
    }
    
    /**
     * Computes and returns the bounds of the currently selected SVGElements,
     * using the outline of each element's GraphicsNode transformed by its
     * global transform and the canvas transform (the "selection bounds").
     * if there is no selection then <code>null</code> is returned.
     * 
     * @return the smallest possible rectangle known to completely contain all
     * selected SVGElement, or <code>null</code> if the current selection list is
     * <code>null</code> or the selection list is empty.
     * @see #getSelectionBounds2D(boolean)
     */
    public Rectangle2D getSelectionBounds2D() {
        if (selectionList == null) return null;
        if (selectionList.size() <= 0) return null;
        
        Rectangle2D bounds = null;
        // The canvas transform is cloned so that concatenating the node transforms below never
        // changes the canvas's own transform.
        AffineTransform at = (AffineTransform) canvas.getTransform().clone();
        CanvasModel model = canvas.getModel();
        // Note that this could be a group at this time
        Shape shape = null;
        
        // for each selection
        for (int i=0; i<selectionList.size(); i++) {
            // obtain the selected element and its GraphicsNode
            SVGElement elt = selectionList.get(i);
            GraphicsNode gn = model.getGraphicsNode(elt);
            if (gn != null) {
                // get the graphics node outline
                shape = gn.getOutline();
                if (shape != null) {
                    // the outline is in graphics node user space
                    // so we need to add its global transform
                    AffineTransform tmpAt = (AffineTransform) at.clone();
                    // The outline is in the node's user space; view transform then global
                    // transform maps it to canvas pixels.
                    tmpAt.concatenate(gn.getGlobalTransform());
                    // transform the shape
                    shape = tmpAt.createTransformedShape(shape);
                    // The first bounds found seed the union; elements with no GraphicsNode or
                    // outline are skipped, so the result can still be null when none of them has
                    // one.
                    if (bounds == null) bounds = shape.getBounds2D();
                    Rectangle2D.union(shape.getBounds2D(), bounds, bounds);
                }
            }
        }

        return bounds;
    }
    
    /**
     * Calculates the smallest possible <code>Rectangle2D</code> enclosing
     * of all the selected <code>SVGElement</code> in selection list
     * (the "selection bounds"). May include additional bounds for tolerance if
     * <code>includeInsets</code> is <code>true</code>.
     *
     * @param includeInsets if <code>true</code> includes additional bounds for
     * tolerance. By design, an insets dimension value always 6.
     * @return a rectangle with the smallest dimension known
     * possibly enclosing of all selected <code>SVGElement</code>, or
     * <code>null</code> if the selection list is <code>null</code> or empty.
     *
     * @see #getSelectionBounds2D()
     * @deprecated use {@link #getSelectionBounds2D()}
     */
    @Deprecated
    public Rectangle2D getSelectionBounds2D(boolean includeInsets) {
        Rectangle2D bounds = getSelectionBounds2D();
        if (bounds != null) {
            Rectangle2D r = bounds.getBounds2D();
            if (includeInsets) {
                // Grows the box by insetsWidth on every side; e.g. 10,10,100,50 becomes
                // 4,4,112,62.
                r.setRect(r.getX() - insetsWidth,
                          r.getY() - insetsWidth,
                          r.getWidth() + insetsWidth * 2,
                          r.getHeight()+ insetsWidth * 2);
            }
            bounds = r;
        }
        return bounds;
    }

    /**
     * Updates the selection border just by calling the getSelectionBounds2D.
     * If currently there is no selection, then the selection
     * border will be hidden by using resetBorder, otherwise
     * we update the border accordingly so it can be rendered.
     * This method definitely updates the cached border map, and fire
     * borderChanged event. It is up to the listeners to call
     * the repaint to repaint the border.
     */
    public void updateBorder() {
        Rectangle2D r = getSelectionBounds2D();
        
        if (r == null) {
            // this may be the case where the selection has been removed
            // make the border "hidden"
            resetBorder();
            fireBorderChanged();
            return;
        }

        Rectangle2D bounds = border.get(Integer.toString(0));
        bounds.setRect(r);

        // now compute the handlers positions
        double x = r.getX();
        double y = r.getY();
        double w = r.getWidth();
        double h = r.getHeight();
        
        // half of the handle size
        int size = handleSize / 2;

        // top-left
        double cx = x;
        double cy = y;
        Rectangle2D handle = border.get(Integer.toString(1));
        // setFrameFromCenter takes a corner point, so a corner at size less than the centre yields
        // a square of side 2*size around the centre.
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // top-center
        cx = x + w/2;
        cy = y;
        handle = border.get(Integer.toString(2));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // top-right
        cx = x + w;
        cy = y;
        handle = border.get(Integer.toString(3));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // left-middle
        cx = x;
        cy = y + h/2;
        handle = border.get(Integer.toString(4));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // center-center
        cx = x + w/2;
        cy = y + h/2;
        handle = border.get(Integer.toString(5));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // right-middle
        cx = x + w;
        cy = y + h/2;
        handle = border.get(Integer.toString(6));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // left-bottom
        cx = x;
        cy = y + h;
        handle = border.get(Integer.toString(7));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // center-bottom
        cx = x + w/2;
        cy = y + h;
        handle = border.get(Integer.toString(8));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);

        // right-bottom
        cx = x + w;
        cy = y + h;
        handle = border.get(Integer.toString(9));
        handle.setFrameFromCenter(cx, cy, cx-size, cy-size);
        
        fireBorderChanged();
    }
    
    public void keyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // An empty list rather than null sets the selection through setSelectionList, which
            // updates the border and so hides it, and fires both events.
            setSelectionList(new ArrayList<SVGElement>(0));
            if (canvas != null) canvas.repaint();
        }
    }

    public void keyReleased(KeyEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
        // mouseDoubleClicked -> edit text
        if (evt.getClickCount() != 2) return;
        
        SVGTextElement element = CanvasUtilities.getSVGTextElementAt(canvas, evt.getPoint());
        if (element != null) {
            TextTool textTool = new TextTool();
            canvas.setTool(textTool);
        }
    }

    public void mouseDragged(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mouseMoved(MouseEvent evt) {
        if (selectionTool == null) return;
        
        Rectangle2D handle = null;    
        int x = evt.getX();
        int y = evt.getY();
        int type = -1;
        
        // a handle under the mouse takes precedence over the bounding box
        for (int i=0; i<=9; i++) {
            handle = border.get(Integer.toString(i));
            if (handle.contains(x, y)) {
                type = i;
                if (i > 0) break;
            }
        }

        // pick the tool and cursor for the part under the mouse
        cursorTool = null;
        Cursor cursor = null;
        
        if (type == 0) {
            cursorTool = selectionTool.getMoveTool();
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        } else if (type == 1) {
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
        } else if (type == 2) { 
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        } else if (type == 3) {
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
        } else if (type == 4) {
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
        } else if (type == 5) {
            // The centre handle moves the selection like the box interior does, rather than
            // resizing.
            cursorTool = selectionTool.getMoveTool();
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        } else if (type == 6) {
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        } else if (type == 7) { 
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
        } else if (type == 8) {
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        } else if (type == 9) {
            cursorTool = selectionTool.getResizeTool();
            cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
        } else {
            // outside the selection: fall back to the selection tool
            cursor = selectionTool.getCursor();
            cursorTool = selectionTool;
        }

        if (cursor != null) {
            canvas.setCursor(cursor);
        }
    }

    public void mousePressed(MouseEvent evt) {
        Tool oldTool = canvas.getTool();
        // The tool picked by the last mouseMoved is installed on press; it is null if the mouse
        // never moved or no selection tool was set.
        if (oldTool != cursorTool) {
            canvas.setTool(cursorTool);
        }
    }

    public void mouseReleased(MouseEvent evt) {
    }
}
