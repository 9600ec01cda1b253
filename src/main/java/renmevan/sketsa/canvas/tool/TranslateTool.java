/*
 * Lets the user drag the current selection to a new place on the canvas and writes the move into
 * the SVG document. A left press inside the selection's outline box captures canvas-space outlines
 * of the selected graphics elements. Each drag moves copies of those outlines by the mouse offset,
 * optionally snapped to the grid, and repaints only the area that changed. Release commits the
 * offset to each element's transform list as one undo step. The mouse handlers share the press
 * point, the offset, the outline lists and the translating flag, and dragging and committing only
 * act after a press has set that flag.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

/**
 * Translation Tool
 */
public class TranslateTool extends AbstractTool {
    private VectorCanvas canvas;
    /**
     * One-pixel stroke used only for the outlines drawn while dragging.
     */
    private Stroke stroke = new BasicStroke(1.0f);
    
    // Start Translating
    private int startX, startY;
    
    // Translation
    private int tx, ty;
    
    /**
     * Elements captured at press time; replaced on each accepted press and cleared after a commit.
     */
    private List<SVGElement> selectionList = new ArrayList<SVGElement>();
    /**
     * Outlines of the selected elements at press time, in the same pixel space as mouse
     * coordinates.
     */
    private List<Shape> outlineList = new ArrayList<Shape>();
    /**
     * Outlines moved by the current offset; these are what paint draws during a drag.
     */
    private List<Shape> newOutlineList = new ArrayList<Shape>();
    /**
     * Bounds of the outlines painted on the previous drag step, merged with the new bounds to find
     * the area to repaint.
     */
    private Rectangle2D bounds; // old bounds
    
    /**
     * Set only by a press inside the outline box; it gates dragging, painting of moving outlines
     * and committing on release.
     */
    private boolean translating = false;
    
    @Override
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        // While dragging, the moving outlines are drawn instead of the selection border.
        if (translating == true) {
            g2d.setStroke(stroke);
            for (int i = 0; i < newOutlineList.size(); i++) {
                Shape shape = newOutlineList.get(i);
                g2d.draw(shape);
            }
        } else {
            // draw the selection border only
            g2d.setStroke(canvas.getCanvasSelection().getStroke());
            // The border map is keyed by strings; key "0" holds the outline rectangle and keys
            // "1", "3", "7" and "9" hold the handles drawn here.
            Map border = canvas.getCanvasSelection().getBorder();
            
            // draw outline
            Rectangle2D r = (Rectangle2D)border.get(Integer.toString(0));
            g2d.draw(r);
            
            // draw handles
            Rectangle2D handle = (Rectangle2D)border.get(Integer.toString(1));
            g2d.fill(handle);

            handle = (Rectangle2D)border.get(Integer.toString(3));
            g2d.fill(handle);

            handle = (Rectangle2D)border.get(Integer.toString(7));
            g2d.fill(handle);

            handle = (Rectangle2D)border.get(Integer.toString(9));
            g2d.fill(handle);
        }
        // Restore paint and stroke so later painting on the same graphics context is unaffected.
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
    
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    @Override
    public void startTool() {
        // The cursor is replaced only when it is not already the default.
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        // Clears any unfinished drag so a stale flag cannot cause a commit.
        translating = false;
        canvas.repaint();
    }

    @Override
    public void endTool() {
        // Empties the lists so this tool does not keep elements or shapes after it stops.
        selectionList.clear();
        outlineList.clear();
        newOutlineList.clear();
    }
    
    private void updateDOM() {
        if (selectionList.isEmpty()) return;
        // Holds two points as x,y pairs: the press point and the press point plus the offset, both
        // in mouse pixels.
        double[] srcPts = new double[4];
        double[] dstPts = new double[4];

        srcPts[0] = startX;
        srcPts[1] = startY;

        srcPts[2] = tx + startX;
        srcPts[3] = ty + startY;

        AffineTransform canvasAt = (AffineTransform)canvas.getTransform().clone();
        double[] values = new double[6];
        CanvasModel model = canvas.getModel();
        
        // append the translation to each selected element
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement element = selectionList.get(i);
            if (element instanceof SVGTransformable) {
                GraphicsNode gn = model.getGraphicsNode(element);
                if (gn != null) {

                    // project the src points
                    AffineTransform at = (AffineTransform)gn.getGlobalTransform().clone();
                    at.concatenate(canvasAt);
                    try {
                        at = at.createInverse();
                    } catch (java.awt.geom.NoninvertibleTransformException e) {
                    }
                    // The difference between the two mapped points is the offset in element units;
                    // for example, with an identity global transform and a canvas scale of 2, a
                    // 20-pixel drag becomes a 10-unit move.
                    at.transform(srcPts, 0, dstPts, 0, 2); // the result point of dstPts

                    // calculate and create translate transform
                    AffineTransform newAt = AffineTransform.getTranslateInstance(dstPts[2] - dstPts[0], dstPts[3] - dstPts[1]);

                    // add the new transform
                    newAt.getMatrix(values);
                    SVGMatrix matrix = model.getSVGSVGElement().createSVGMatrix();
                    matrix.setA((float)values[0]);
                    matrix.setB((float)values[1]);
                    matrix.setC((float)values[2]);
                    matrix.setD((float)values[3]);
                    matrix.setE((float)values[4]);
                    matrix.setF((float)values[5]);
                    SVGTransform transform = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix);

                    SVGTransformList transformList = ((SVGTransformable)element).getTransform().getBaseVal();
                    // The translation is appended after the element's existing transforms, so it
                    // applies in the element's local space computed above.
                    transformList.appendItem(transform);
                    // merge the transform list into a single transform
                    transformList.consolidate();
                }
            }
        }                        
    }
    
    private void updateOutline() {
        // Every press-time outline is shifted by the whole offset from the press point, not step
        // by step, so rounding does not build up between drags.
        AffineTransform at = AffineTransform.getTranslateInstance(tx, ty);
        newOutlineList.clear();
        for (int i = 0; i < outlineList.size(); i++) {
            Shape shape = outlineList.get(i);
            shape = at.createTransformedShape(shape);
            newOutlineList.add(shape);            
        }
    } 
    

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) == false) return;
        if (selectionList.isEmpty()) return;
        if (translating == false) return;
        
        // The offset is always measured from the press point.
        tx = evt.getX() - startX;
        ty = evt.getY() - startY;
        
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            Rectangle2D bounds = canvas.getCanvasSelection().getSelectionBounds2D();
            // How far the selection's left and top edges sit past a grid line.
            int distanceX = (int)Math.round(bounds.getX() % gridSize);
            int distanceY = (int)Math.round(bounds.getY() % gridSize);

            // Rounds the offset to whole grid cells, then subtracts the edge distance so the
            // selection edge lands on a grid line. Example: grid 10, edge x 23, raw offset 17
            // gives round(1.7)·10 − 3 = 17, moving the edge to 40.
            tx = (Math.round((float)tx/gridSize))*gridSize - distanceX;
            ty = (Math.round((float)ty/gridSize))*gridSize - distanceY;
        }
        updateOutline();
        
        Rectangle2D newBounds = GeomUtilities.getBounds2D(newOutlineList);
        // Repainting the union of the old and new outline bounds clears the old drawing and shows
        // the new one.
        Rectangle2D.union(bounds, newBounds, bounds);
        Rectangle r = bounds.getBounds(); // this should be the total union
        // The rectangle is widened by one pixel on each side to cover stroke edges.
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
        
        bounds = newBounds;
   }    
    
    @Override
    public void mousePressed(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) == false) return;
        startX = evt.getX();
        startY = evt.getY();
        
        // Resets the offset so a click with no drag commits a zero move.
        tx = 0;
        ty = 0;
        
        translating = false;        
        
        // get the translation box from canvas selection
        Map border = canvas.getCanvasSelection().getBorder();
        Rectangle2D r = (Rectangle2D)border.get(Integer.toString(0));
        // Only a press inside the outline rectangle starts a move; any other press leaves
        // translating false.
        if (r.contains(startX, startY) == false) return;
        
        outlineList.clear();
        newOutlineList.clear();
        
        // obtain the outlines of selected elements
        AffineTransform canvasAt = (AffineTransform)canvas.getTransform().clone();
        CanvasModel model = canvas.getModel();
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement elt = selectionList.get(i);
            GraphicsNode gn = model.getGraphicsNode(elt);
            if (gn != null) {
                Shape shape = gn.getOutline();
                // get the transform
                AffineTransform at = (AffineTransform)canvasAt.clone();
                // The canvas transform is applied after the element's global transform, giving
                // outlines in the pixel space of mouse events.
                at.concatenate(gn.getGlobalTransform());
                shape = at.createTransformedShape(shape);
                outlineList.add(shape);
            }
        }
        
        bounds = GeomUtilities.getBounds2D(outlineList);
        
        translating = true;
        
        canvas.repaint();
    }
    
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) == false) return;
        // Outlines are cleared on every left release, whether or not a move took place.
        outlineList.clear();
        newOutlineList.clear();
        
        if (translating == true) {
            Cursor prevCursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            DOMUndoManager undoManager = canvas.getUndoManager();
            // Opening an undo group around the DOM change lets the whole move be undone in one
            // step.
            undoManager.start("Transform translate selections");
            try {
                
                updateDOM();
                canvas.refresh();
            } finally {
                undoManager.end();
                canvas.getCanvasSelection().updateBorder();
                translating = false;
                
                selectionList.clear();
                
                canvas.setCursor(prevCursor);
                canvas.repaint();
            }
        }
    }
    
    @Override
    public void mouseMoved(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();

        // get the translation box from canvas selection
        Map border = canvas.getCanvasSelection().getBorder();
        Rectangle2D r = (Rectangle2D)border.get(Integer.toString(0));

        // Shows the move cursor while the pointer is over the outline rectangle, matching the area
        // where a press starts a move.
        if (r.contains(x, y)) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        } else {
            canvas.setCursor(Cursor.getDefaultCursor());
        }
    } 
}
