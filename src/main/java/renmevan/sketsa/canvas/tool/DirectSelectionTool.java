package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

/**
 * DirectSelectionTool is the concrete implementation of ToolInterface.
 * DirectSelectionTool provides direct-manipulation of object in the view.
 * Currently DirectSelectionTool support single or group of element selection 
 * via rectangular path.
 *
 */
public class DirectSelectionTool extends DefaultSelectionTool {
    
    
    /**
     * The rect, bounds and cursor fields are inherited from DefaultSelectionTool. Both rectangles
     * are created here because every mouse handler and paint() use them without a null check.
     */
    public DirectSelectionTool () {
        rect = new Rectangle2D.Double();
        bounds = new Rectangle2D.Double();
        
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        // Get the best cursor size for the platform
        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            // A zero cursor size means the platform has no custom cursor support. Throwing here
            // drops into the catch, so any failure while building the cursor ends with the default
            // cursor.
            if (dim.getWidth() == 0 || dim.getHeight() == 0) {
                throw new RuntimeException("doesn't support custom cursor");
            }
            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/tool-direct-selection-cursor32.png"));
            // The point (11,7) is the hotspot, the pixel of the image that is taken as the click
            // position.
            cursor = toolkit.createCustomCursor(cursorImage, new Point(11,7), "DIRECT_SELECTION_CURSOR");
        } catch (Exception ex) {
            cursor = Cursor.getDefaultCursor();
        }
    }
    
    /**
     * Paint
     * @param g2d Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        // The Graphics2D is shared with the canvas, so its paint and stroke are saved here and put
        // back after drawing.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        
        // render the selection rect
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        g2d.setStroke(canvas.getCanvasSelection().getStroke());
        g2d.draw(rect);
        
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
    
    /**
     * Set the VectorCanvas for this tool
     * @param canvas the VectorCanvas
     */
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Start Tool
     *
     */
    @Override
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(true,true,true);
        // The cursor is only set when it differs, which avoids a needless cursor change on every
        // restart.
        if (canvas.getCursor() != cursor) {
            canvas.setCursor(cursor);
        }
        rect.setRect(0,0,0,0);
        fireMessageReceived(0, "Draw rectangular selection. Press escape to clear selection");
        canvas.repaint();
    }
    
    /**
     * Invoked when the mouse button has been pressed on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        // check only for left mouse button, skip for other button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        // newX/newY start equal to the press point, so a release without a drag gives an empty
        // rect and is handled as a single click.
        startX = evt.getX();
        startY = evt.getY();
        newX = evt.getX();
        newY = evt.getY();
        rect.setRect(startX, startY, 0, 0);
        canvas.repaint();
    }
    
    /**
     * Invoked when a mouse button has been released on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        // check only for left mouse button, skip for other button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        newX = evt.getX();
        newY = evt.getY();
        updateRect();
        
        Cursor prevCursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        List <SVGElement> list;
        
        try {
            // An empty rect means a click rather than a drag. Of all the elements hit at that
            // point, only the first one found is kept.
            if (rect.isEmpty() == true) {
                // If click point, we want only return single element
                list = CanvasUtilities.getSVGElementAt(canvas,evt.getPoint(),true);
                if (list.size() > 1) {
                    SVGElement o = list.get(0);
                    list.clear();
                    list.add(o);
                }
            } else {
                list = CanvasUtilities.getSVGElementAt(canvas,rect,true);
            }
            
            // If the shift key is pressed, then extend the existing selection
            if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
                List <SVGElement>oldList = canvas.getCanvasSelection().getSelectionList();
                if ((oldList != null) && (list != null)) {
                    for (int i = 0; i < list.size(); i++) {
                        SVGElement obj = list.get(i);
                        int indexOf = oldList.indexOf(obj);
                        if (indexOf < 0) { // add it
                            oldList.add(obj);
                        }
                    }
                    // set the old list
                    list = oldList;
                }
            }
            
            // The empty rect is parked at -1,-1 so any outline paint() still draws lands outside
            // the canvas.
            rect.setRect(-1,-1,0,0); // reset rectangular
        } finally {
            // The previous cursor is restored in finally, so the wait cursor never sticks, even if
            // hit testing throws.
            canvas.setCursor(prevCursor); // restore
        }
        
        List <SVGElement> selectionList = CanvasUtilities.getGraphicsElement(list);
        canvas.getCanvasSelection().setSelectionList(selectionList);
        canvas.repaint();
    }
    
    /**
     * Invoked when a mouse button is pressed on a component and then dragged.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        // check only for left mouse button, skip for other button
        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        newX = evt.getX();
        newY = evt.getY();
        // The old bounds are taken before updateRect(). The repaint then covers both the old and
        // the new outline, so the old outline is erased when the drag shrinks.
        bounds.setRect(rect.getBounds());
        updateRect();
        
        // to avoid multiple paint, we need to queue the update area as oppose to just directly call paint()
        bounds = bounds.createUnion(rect.getBounds());
        // The area is padded by one pixel on each side to cover the stroke edges. For example,
        // bounds (10,20,30,40) gives a repaint of (9,19,32,42).
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1, (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
    }
    
    /**
     * This normalises the drag to a non-negative width and height, whatever the direction. For
     * example, start (50,50) and new (20,80) give (20,50,30,30).
     */
    private void updateRect() {
        double rX, rY, rW, rH;
        if (newX >= startX) {
            rX = startX;
            rW = newX - startX;
        } else {
            rX = newX;
            rW = startX - newX;
        }
        if (newY >= startY) {
            rY = startY;
            rH = newY - startY;
        } else {
            rY = newY;
            rH = startY - newY;
        }
        rect.setRect(rX, rY, rW, rH);
    }
}
