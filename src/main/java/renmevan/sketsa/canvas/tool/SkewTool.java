package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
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

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;
import org.w3c.dom.svg.SVGUseElement;

/** Skew tools using Transform Matrix
 * 
 */
public class SkewTool extends AbstractTool {
    /**
     * The skew direction is chosen in mouseMoved from the handle under the pointer. NONE means a
     * press starts no skew.
     */
    private static final int SKEW_TYPE_NONE = -1;
    private static final int SKEW_TYPE_X = 1;
    private static final int SKEW_TYPE_Y = 2;
    
    private VectorCanvas canvas;
    private Stroke stroke = new BasicStroke(1);
    private Cursor skewXCursor, skewYCursor;
    
    /**
     * Mouse positions are in canvas pixels, snapped to the grid when snapping is on. The start is
     * set on press and the new position on each drag.
     */
    private int startX, startY, newX, newY;
    
    /** selection List */
    private List<SVGElement> selectionList = new ArrayList<SVGElement>();
    
    /** outline Shapes */
    private List<Shape> outlineList = new ArrayList<Shape>();
    
    /** new outline Shapes */
    private List<Shape> newOutlineList = new ArrayList<Shape>();
    
    /**
     * True only from a press on a skew handle until the release. While it is set, paint draws the
     * previewed outlines instead of the selection border.
     */
    private boolean skewing = false;
    private int skewType = SKEW_TYPE_NONE;
    
    public SkewTool() {
        super();
        
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            // A best cursor size of zero width or height means custom cursors are unsupported.
            // Throwing sends both this and any load or create failure to the default-cursor
            // fallback. The hotspot 16,16 is the centre of the 32 pixel image.
            if (dim.getWidth() == 0 || dim.getHeight() == 0) { // unsupported
                throw new RuntimeException("doesn't support custom cursor");                
            }
            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/skew-x-cursor32.png"));
            skewXCursor = toolkit.createCustomCursor(cursorImage, new Point(16, 16), "SKEW_X_CURSOR");
        } catch (Exception ex) {
            skewXCursor = Cursor.getDefaultCursor();
        }
        
        try {
            Dimension dim = toolkit.getBestCursorSize(32, 32);
            if (dim.getWidth() == 0 || dim.getHeight() == 0) { // unsupported
                throw new RuntimeException("doesn't support custom cursor");                
            }
            Image cursorImage = toolkit.getImage(getClass().getResource("/renmevan/sketsa/canvas/tool/skew-y-cursor32.png"));
            skewYCursor = toolkit.createCustomCursor(cursorImage, new Point(16, 16), "SKEW_Y_CURSOR");
        } catch (Exception ex) {
            skewYCursor = Cursor.getDefaultCursor();
        }
    }
        
    /** Paints some visual cues (if any) to show what
     * the tool's intent/action is.
     * @param g2d the Graphics2D
     */
    @Override
    public void paint(Graphics2D g2d) {
        // The paint and stroke are restored at the end so later painters see the graphics state
        // unchanged.
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());
        
        if (skewing) {
            g2d.setStroke(stroke);
            for (int i = 0; i < newOutlineList.size(); i++) {
                Shape shape = newOutlineList.get(i);
                g2d.draw(shape);
            }
        } else {
            // paint the selection border
            g2d.setStroke(canvas.getCanvasSelection().getStroke());
            // Border rectangles are looked up by the decimal string of an index. 0 is drawn as the
            // outline, and 2, 4, 6 and 8 are filled as handles. mouseMoved hit-tests the same
            // four.
            Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();
            
            Rectangle2D r = border.get(Integer.toString(0));
            g2d.draw(r);

            Rectangle2D corner = border.get(Integer.toString(2));
            g2d.fill(corner);
            
            corner = border.get(Integer.toString(4));
            g2d.fill(corner);
            
            corner = border.get(Integer.toString(6));
            g2d.fill(corner);
            
            corner = border.get(Integer.toString(8));
            g2d.fill(corner);

        }
        
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }
    
    @Override
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /** Called when this tool become active */
    @Override
    public void startTool() {
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        canvas.getCanvasSelection().setEnabledVisible(false, false, false);
        skewing = false;
        canvas.repaint();
        
        fireMessageReceived(0, "Drag to skew selection using Transform Matrix");
    }

    /** Called when this tool is no longer active */
    @Override
    public void endTool() {
        // Clearing the lists keeps no element references or outlines after the tool is left.
        selectionList.clear();
        outlineList.clear();
        newOutlineList.clear();
    }
    
    /**
     * Sets the transform matrix on selected object(s) 
     * based on the skewed position. The DOM is modified
     * instead of the GVT tree.
     */
    private void updateDOM() {
        if (selectionList.isEmpty()) return;
        
        double[] values = new double[6]; // the affine matrix values
        
        // get the canvas transform
        AffineTransform canvasAt = (AffineTransform)canvas.getTransform().clone();
        // The shear is the same one the preview used, built from the current drag and selection
        // bounds.
        AffineTransform rotateAt = createTransform();
        
        CanvasModel model = canvas.getModel();
        
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement element = selectionList.get(i);
            
            if (element instanceof SVGTransformable) {
                GraphicsNode gn = model.getGraphicsNode(element);
                if (gn != null) {
                    // set the AffineTransform
                    AffineTransform curAt = (AffineTransform)canvasAt.clone();
                    // curAt maps the element's user space to canvas pixels: the canvas transform,
                    // then the node's global transform.
                    curAt.concatenate(gn.getGlobalTransform());
                    
                    if (element instanceof SVGUseElement) {
                        // adjust the position by adding x and y location
                        SVGUseElement elt = (SVGUseElement)element;
                        SVGLength ex = elt.getX().getBaseVal();
                        SVGLength ey = elt.getY().getBaseVal();
                        float useX = ex.getValue();
                        float useY = ey.getValue();
                        // Translating by minus the use element's x and y removes its x/y offset,
                        // so the new matrix is expressed where the transform attribute applies,
                        // before that offset.
                        AffineTransform useAt = AffineTransform.getTranslateInstance(-useX, -useY);
                        curAt.concatenate(useAt);
                    }
                    
                    // create absolute AffineTransform in user space
                    // based on currenTransform matrix
                    AffineTransform at = new AffineTransform(rotateAt);
                    // at is the shear applied after curAt, so it maps element space to skewed
                    // canvas pixels.
                    at.concatenate(curAt);
                    
                    try {
                        // inverse(curAt) times shear times curAt is the canvas skew expressed in
                        // the element's own space.
                        AffineTransform invAt = curAt.createInverse();
                        invAt.concatenate(at);
                        at = invAt;                    
                    } catch (NoninvertibleTransformException ignore) {
                    }
                    
                    // we could just copy the AffineTransform matrix to SVG Matrix
                    at.getMatrix(values);

                    // getMatrix yields m00, m10, m01, m11, m02, m12, which is the SVG a, b, c, d,
                    // e, f order. The values are narrowed to float.
                    SVGMatrix matrix = model.getSVGSVGElement().createSVGMatrix();
                    matrix.setA((float)values[0]);
                    matrix.setB((float)values[1]);
                    matrix.setC((float)values[2]);
                    matrix.setD((float)values[3]);
                    matrix.setE((float)values[4]);
                    matrix.setF((float)values[5]);
                    
                    SVGTransform transform = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix);
                    
                    SVGTransformList transformList = ((SVGTransformable)element).getTransform().getBaseVal();
                    // Appended last, the matrix acts on points before the existing transforms. The
                    // rendered result becomes shear times curAt, matching the preview.
                    transformList.appendItem(transform);

                    // Consolidate this transformation list so that the new transformation item is combined
                    // with the existing transformations (if any)
                    transformList.consolidate();
                }
            }
        }
    }
    
    /**
     * Update the outline based on the transformation
     */
    private void updateOutline() {
        // Each drag transforms the outlines captured on press, not the previous preview, so skews
        // never accumulate.
        newOutlineList.clear();
        
        AffineTransform at = createTransform();
        for (int i = 0; i < outlineList.size(); i++) {
            Shape shape = outlineList.get(i);
            shape = at.createTransformedShape(shape);
            newOutlineList.add(shape);
        }
    }

    /**
     * Creates AffineTransform due to the shearing.
     * @return AffineTransform
     */
    protected AffineTransform createTransform() {
        // Drag distance maps to shear at 0.01 per pixel, and only one of shx and shy is non-zero.
        // Dragging 50 pixels right on an X handle gives shx 0.5.
        double shx = 0, shy = 0;
        Rectangle2D r = canvas.getCanvasSelection().getSelectionBounds2D();
        if (skewType == SKEW_TYPE_X) {
            shx = (newX - startX) * 0.01;
        } else if (skewType == SKEW_TYPE_Y) {
            shy = (newY - startY) * 0.01;
        }

        // Translate, shear, translate back keeps the bounds' top-left fixed. With r at (100,200)
        // and shx 0.5, the point (100,260) maps to (130,260).
        AffineTransform newAt = new AffineTransform();
        newAt.translate(r.getX(), r.getY());
        newAt.shear(shx, shy);
        newAt.translate(-r.getX(), -r.getY());
        return newAt;
    }
    
    /** Invoked when a mouse button is pressed on a component 
     * and then dragged.  <code>MOUSE_DRAGGED</code> events
     * will continue to be delivered to the component
     * where the drag originated until the mouse button is
     * released (regardless of whether the mouse position is
     * within the bounds of the component).
     * @param evt the MouseEvent
     */
    @Override
    public void mouseDragged(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        newX = evt.getX(); newY = evt.getY();
        
        // check to see whether we need to snap to grid
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            // This rounds to the nearest grid multiple: with gridSize 10, x 37 gives 3.7, which
            // rounds to 4, so x becomes 40.
            newX = gridSize * Math.round((float)newX/gridSize);
            newY = gridSize * Math.round((float)newY/gridSize); 
        }
       
        // newX and newY update on every left drag, but the outline is rebuilt only during a skew.
        if (skewing && !selectionList.isEmpty()) {
            updateOutline();
            canvas.repaint();
        }
    }

    /** Invoked when the mouse button has been moved on a component (with no buttons no down).
     * @param evt the MouseEvent
     */
    @Override
    public void mouseMoved(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        int type = -1;
        
        Map<String, Rectangle2D> border = canvas.getCanvasSelection().getBorder();
        
        Rectangle2D r = null;
        
        // check the skew handles of the selection border
        for (int i = 2; i <= 8; i += 2) {
            r = border.get(Integer.toString(i));
            if (r.contains(x, y)) {
                type = i;
                if (i > 0) break;
            }
        }
        
        // 2 and 8 skew along x, and 4 and 6 along y. The type set here is what the next press
        // uses.
        if (type == 2 || type == 8) {
            skewType = SKEW_TYPE_X;
            canvas.setCursor(skewXCursor);
        } else if (type == 4 || type == 6) {
            skewType = SKEW_TYPE_Y;
            canvas.setCursor(skewYCursor);
        } else {
            skewType = SKEW_TYPE_NONE;
            canvas.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /** Invoked when a mouse button has been pressed on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        startX = evt.getX(); startY = evt.getY();
        
        // check to see whether we need to snap to grid
        if (canvas.isSnapToGrid()) {
            int gridSize = canvas.getCanvasGrid().getGridSize();
            startX = gridSize * Math.round((float)startX/gridSize);
            startY = gridSize * Math.round((float)startY/gridSize); 
        }
        // Setting new equal to start makes createTransform return the identity until the first
        // drag.
        newX = startX; newY = startY;
        
        outlineList.clear();
        newOutlineList.clear();
        // A press outside a skew handle stops here with skewing false, so the release does
        // nothing.
        if (skewType == SKEW_TYPE_X || skewType == SKEW_TYPE_Y) {
            skewing = true;
        } else {
            skewing = false;
            return;
        }

        // store the current selection list of SVGElement(s)
        AffineTransform canvasAt = (AffineTransform)canvas.getTransform().clone();
        CanvasModel model = canvas.getModel();
        
        // Outlines are captured once in canvas pixels, the same space createTransform shears.
        // Elements without a graphics node add no outline and are skipped again in updateDOM.
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement elt = selectionList.get(i);
            GraphicsNode gn = model.getGraphicsNode(elt);
            if (gn != null) {
                Shape shape = gn.getOutline();
                AffineTransform at = (AffineTransform)canvasAt.clone();
                at.concatenate(gn.getGlobalTransform());
                shape = at.createTransformedShape(shape);
                outlineList.add(shape);
            }
        }
        
        canvas.repaint();  
    }
    
    /** Invoked when a mouse button has been released on a component.
     * @param evt the MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent evt) {
        if (!SwingUtilities.isLeftMouseButton(evt)) return;
        
        // The previews are cleared before the skewing check, so every left release drops them.
        outlineList.clear();
        newOutlineList.clear();
        
        if (!skewing) return; // we don't do anything here

        Cursor prevCursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        DOMUndoManager undoManager = canvas.getUndoManager();
        // The whole DOM change is one undoable step. The finally ends it and restores the cursor
        // and state even if updateDOM or refresh throws.
        undoManager.start("Transform skew selections");
        try {
            updateDOM();
            canvas.refresh();
        } finally {
            undoManager.end();
            // The border is recomputed after the DOM change so the handles follow the skewed
            // bounds.
            canvas.getCanvasSelection().updateBorder();
            skewing = false;
            selectionList.clear();
            canvas.setCursor(prevCursor);
            canvas.repaint();
        }
    }
}
