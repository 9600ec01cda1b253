package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.InsertImagePane;

/**
 * ImageTool is the concrete implementation of ToolInterface.
 * ImageTool provides a visual bounds creation for insertion
 * 
 *
 */
public class ImageTool extends AbstractTool  {
    
    private VectorCanvas canvas;
    private Rectangle2D rect = new Rectangle2D.Float();
    private Rectangle2D bounds = new Rectangle2D.Double();
    private int newX, newY, startX, startY;
    
    /**
     * Paint
     * @param g2d Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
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
        canvas.getCanvasSelection().setEnabledVisible(false,true,false);
        // The negative size makes the rect empty, so paint() draws nothing before a press.
        rect.setRect(-1,-1,-1,-1);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw Image bounds");
    }
    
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
        
        // do constrain proportion
        if ((evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
            int dx = newX - startX;
            int dy = newY - startY;
            int d = Math.max(Math.abs(dx), Math.abs(dy));
            if (dx < 0) {
                newX = startX + d*-1;
            } else {
                newX = startX + d;
            }
            if (dy < 0) {
                newY =  startY + d*-1;
            } else {
                newY =  startY + d;
            }
        }
        
        // do Snap To Grid
        if (canvas.isSnapToGrid() == true) {
            // This snaps to the nearest grid line. With gridSize 8, x=13 gives round(1.625)*8 =
            // 16.
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float)newX / (float)gridSize);
            newY = gridSize * Math.round((float)newY / (float)gridSize);
        }
        
        // The old bounds are captured before updateRect() so the repaint erases the previous
        // outline.
        bounds.setRect(rect.getBounds());
        updateRect();
        // to avoid multiple paint, we need to queue the update area as oppose to just directly call paint()
        bounds = bounds.createUnion(rect.getBounds());
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1, (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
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
        startX = evt.getX();
        startY = evt.getY();
        // do Snap To Grid
        if (canvas.isSnapToGrid() == true) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            startX = gridSize * Math.round((float)startX / (float)gridSize);
            startY = gridSize * Math.round((float)startY / (float)gridSize);
        }
        newX = startX;
        newY = startY;
        rect.setRect(startX,startY,0,0);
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
        // There is no size check here: a click without a drag still opens the dialog, with
        // zero-size bounds at the press point.
        updateRect();
        insertImage(); // insert Image
        // The rect is reset whether or not an image was inserted.
        startTool();  // force this tool to ready state
        
    }
    
    private void insertImage() {
        // The dialog needs a JFrame owner. If the canvas sits in any other window, or in none,
        // nothing is inserted.
        Window win = SwingUtilities.getWindowAncestor(canvas);
        JFrame mainWin = null;
        if (win instanceof JFrame) {
            mainWin = (JFrame)win;
        } else {
            return;
        }
        
        AffineTransform at = canvas.getTransform(true);
        
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException e) {
            // keep the non inverted transform
        }
        // The rect is mapped into document coordinates. getBounds() gives the enclosing integer
        // rectangle, which is axis-aligned even under rotation.
        Shape shape = at.createTransformedShape(rect);
        Rectangle rBounds = shape.getBounds();
        
        InsertImagePane.showDialog(mainWin, canvas, rBounds);
    }
    
}
