/*
 * Mirrors the graphic elements of the selection left to right, about the vertical line through the
 * centre of their combined bounds, as one undoable step. The work is queued onto the event
 * dispatch thread. It filters the selection, maps the centre of the bounds through the inverse
 * canvas transform to get the pivot, and prepends translate, flip and translate-back matrices to
 * each element's transform list. The undo step wraps every change, and the canvas is refreshed on
 * every path after it starts.
 */
package renmevan.sketsa.actions;

import java.awt.EventQueue;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

public class FlipHorizontalAction extends AbstractEditorAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        if (editorCookie == null) {
            return;
        }
        
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                final VectorCanvas canvas = editorCookie.getVectorCanvas();
                List<SVGElement> selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
                
                // An empty selection reports an error and returns before the undo manager starts,
                // so no empty undo step is recorded.
                if (selectionList.isEmpty()) {
                    String msg = NbBundle.getMessage(FlipHorizontalAction.class, "MSG_SelectionEmpty.Text");
                    NotifyDescriptor nd = new NotifyDescriptor.Message(msg,  NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    return;
                }
                
                Rectangle2D rect = canvas.getCanvasSelection().getSelectionBounds2D();
                // With no bounds there is no pivot to flip around, so the action quietly does
                // nothing.
                if (rect == null) {
                    return;
                }

                Point2D p = new Point2D.Double(rect.getCenterX(), rect.getCenterY());
                AffineTransform at = canvas.getTransform(true);
                try {
                    at = at.createInverse();
                } catch (NoninvertibleTransformException ex) {
                    // should not be happen
                }
                // Maps the centre of the bounds back through the inverted canvas transform, in
                // place, so p becomes the pivot in the untransformed space.
                at.transform(p, p);
    
                CanvasModel model = canvas.getModel();
                
                SVGMatrix matrix1 = model.getSVGSVGElement().createSVGMatrix().translate((float)p.getX(), (float)p.getY());
                SVGMatrix matrix2 = model.getSVGSVGElement().createSVGMatrix();
                SVGMatrix matrix3 = model.getSVGSVGElement().createSVGMatrix().translate((float)-p.getX(), (float)-p.getY());

                // Together the three matrices give T(p)·flipX·T(-p). For a pivot at x = 50, a
                // point at x = 30 moves to -20, flips to 20 and returns to 70, mirrored across x =
                // 50 with y unchanged.
                matrix2 = matrix2.flipX();
                
                DOMUndoManager undoManager = canvas.getUndoManager();
                undoManager.start("Transform Flip Horizontal");
            
                try {
                
                    for (int i = 0; i < selectionList.size(); i++) {
                        SVGElement element = selectionList.get(i);
                        
                        if (element instanceof SVGTransformable) {
                            // Fresh SVGTransform objects are made for each element, because the
                            // SVG DOM removes an item from any list it already belongs to when it
                            // is inserted into another.
                            SVGTransform transform1 = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix1);
                            SVGTransform transform2 = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix2);
                            SVGTransform transform3 = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix3);
                            SVGTransformList transformList = ((SVGTransformable)element).getTransform().getBaseVal();
                            // TODO ideally we need consolidated and checking
                            transformList.consolidate();
                        
                            // Inserting at 0, 1 and 2 puts the flip ahead of the element's
                            // existing transform, so the mirror applies in the parent space after
                            // it. The final consolidate folds the items into one matrix.
                            transformList.insertItemBefore(transform1, 0);
                            transformList.insertItemBefore(transform2, 1);
                            transformList.insertItemBefore(transform3, 2);
                            transformList.consolidate();
                        }
                    }
                
                } catch (Exception ex) {
                    // On failure cancel is called first. The finally block still ends the step and
                    // refreshes the canvas after this return.
                    undoManager.cancel();
                    
                    NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(),  NotifyDescriptor.ERROR_MESSAGE);
                    DialogDisplayer.getDefault().notify(nd);
                    return;
                
                } finally {
                    undoManager.end();
                    canvas.refresh();
                }
            }
        });
    }
    
    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(FlipHorizontalAction.class, "CTL_FlipHorizontalAction");
    }
    
}
