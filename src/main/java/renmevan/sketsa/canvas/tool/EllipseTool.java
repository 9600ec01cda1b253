package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * EllipseTool is the concrete implementation of ToolInterface.
 * EllipseTool provides an ellipse creation.
 * 
 * @see Ellipse2D
 *
 */
public class EllipseTool extends AbstractTool  {
    
    private VectorCanvas canvas;
    private Ellipse2D ellipse = new Ellipse2D.Double();
    private Rectangle2D bounds = new Rectangle2D.Double();
    private Paint strokePaint;
    private Paint fillPaint;
    private Stroke stroke;
    /**
     * The width is only used to build the default stroke. setStroke() replaces the stroke but
     * leaves this value unchanged.
     */
    private float strokeWidth = 1.0f;
    private int newX, newY, startX, startY;
    
    public EllipseTool() {
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        // A null fill skips the fill in the preview and writes fill="none" to the SVG.
        fillPaint = null;
    }
    
    /**
     * Paint
     * @param g2d Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // do fill
        if (fillPaint != null) {
            g2d.setPaint(fillPaint);
            g2d.fill(ellipse);
        }
        // do stroke
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        g2d.draw(ellipse);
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
     * Set the stroke paint
     * @param strokePaint the stroke paint
     */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }
    
    /**
     * Set the fill paint
     * @param fillPaint the fill paint
     */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
    
    /**
     * Set the stroke
     * @param stroke the Stroke
     */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
    
    /**
     * Start Tool
     *
     */
    @Override
    public void startTool() {
        canvas.getCanvasSelection().setEnabledVisible(false,true,false);
        // The negative size makes the frame empty, so nothing shows until the next press.
        ellipse.setFrame(-1,-1,-1,-1);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw Ellipse");
    }
    
    /**
     * Updates the ellipse
     *
     */
    protected void updateEllipse() {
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
        
        ellipse.setFrame(rX, rY, rW, rH);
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
            // This snaps to the nearest grid line. With gridSize 10, x=27 gives round(2.7)*10 = 30
            // and x=24 gives 20.
            startX = gridSize * Math.round((float)startX / (float)gridSize);
            startY = gridSize * Math.round((float)startY / (float)gridSize);
        }
        newX = startX;
        newY = startY;
        ellipse.setFrame(startX, startY, 0, 0);
        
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
        
        // This uses newX/newY from the last drag. The release coordinates themselves are never
        // read.
        updateEllipse();
        
        // A zero width or height, for example from a plain click or a purely horizontal drag,
        // creates nothing.
        if (ellipse.isEmpty() == true) {
            return;
        }
        
        SVGElement element = createSVGElement();
        CanvasModel model = canvas.getModel();
        
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The start/end pair groups the append into one undo step named "Insert Ellipse".
        undoManager.start("Insert Ellipse");
        
        model.appendChild(element);
        
        undoManager.end();
        
        List <SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(element);
        canvas.getCanvasSelection().setSelectionList(selectionList);
        
        // startTool() empties the frame so the preview disappears, while the new ellipse stays
        // selected.
        startTool();  //prepare for another new ellipse
        canvas.refresh();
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
            int gridSize = canvas.getCanvasGrid().getGridSize();
            newX = gridSize * Math.round((float)newX / (float)gridSize);
            newY = gridSize * Math.round((float)newY / (float)gridSize);
        }
        
        // The old bounds are taken before updateEllipse() so the repaint also clears the previous
        // outline.
        bounds.setRect(ellipse.getBounds());
        updateEllipse();
        
        // to avoid multiple paint, we need to queue the update area as oppose to just directly call paint()
        bounds = bounds.createUnion(ellipse.getBounds());
        // The repaint is padded by one pixel so the stroke edges are redrawn.
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1, (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
    }  
    
    
    /**
     * Translate into SVG element
     * @return SVG element
     */
    protected SVGElement createSVGElement() {
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();
        // The SVG namespace is needed so the created element can be cast to SVGElement and
        // SVGStylable below.
        String svgNS = "http://www.w3.org/2000/svg";
        SVGElement element = (SVGElement)svgDocument.createElementNS(svgNS, "ellipse");
        
        double[] srcPts = new double[4];
        double[] dstPts = new double[4];
        
        srcPts[0] = ellipse.getCenterX();
        srcPts[1] = ellipse.getCenterY();
        srcPts[2] = ellipse.getWidth()/2;
        srcPts[3] = ellipse.getHeight()/2;
        
        // here we apply inverse canvas transformation
        AffineTransform at = canvas.getTransform(true);
        
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the non inverted transform
        }
        
        // When the transform cannot be inverted, the forward transform is applied as it is.
        at.transform(srcPts,0,dstPts,0,1);
        at.deltaTransform(srcPts,2,dstPts,2,1);
        
        element.setAttributeNS(null, "cx", Float.toString((float)dstPts[0]));
        element.setAttributeNS(null, "cy", Float.toString((float)dstPts[1]));
        element.setAttributeNS(null, "rx", Float.toString((float)dstPts[2]));
        element.setAttributeNS(null, "ry", Float.toString((float)dstPts[3]));
        
        SVGStylable stylable = (SVGStylable)element;
        if (strokePaint != null) {
            // A non-Color paint, such as a gradient, sets no stroke property. Only a null paint
            // writes "none".
            if (strokePaint instanceof Color) { // here we only support Color type paint
                String str = ColorConvertion.toHexString((Color)strokePaint);
                DOMUtilities.updateProperty(stylable, null, "stroke", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        }
        
        if (fillPaint != null) {
            if (fillPaint instanceof Color) { // here we only support Color type paint
                String str = ColorConvertion.toHexString((Color)fillPaint);
                DOMUtilities.updateProperty(stylable, null, "fill", str);
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");
        }
        
        return element;
    }
}
