package renmevan.sketsa.canvas.tool;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.event.MessageEvent;
import renmevan.sketsa.event.MessageListener;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;
import org.w3c.dom.svg.SVGUseElement;

/**
 * Base class of the canvas tools. It keeps the message listeners and gives empty event handlers,
 * so a tool overrides only the events it uses. Each tool keeps its own canvas reference.
 */
public abstract class AbstractTool implements Tool {
    private EventListenerList messageListenerList = new EventListenerList();

    /** Creates a new tool. */
    public AbstractTool() {
    }

    /**
     * Adds a listener for the status messages of this tool.
     * @param l the MessageListener
     */
    public void addMessageListener(MessageListener l) {
        messageListenerList.add(MessageListener.class, l);
    }

    /**
     * Removes a listener for the status messages of this tool.
     * @param l the MessageListener
     */
    public void removeMessageListener(MessageListener l) {
        messageListenerList.remove(MessageListener.class, l);
    }

    /**
     * Sends a message to every MessageListener.
     * @param type the message type, 0 for an ordinary status message
     * @param message the message text
     */
    protected void fireMessageReceived(int type, String message) {
        // getListeners returns a fresh array, so a listener that is added or removed during
        // delivery does not affect this event.
        MessageListener[] listeners = messageListenerList.getListeners(MessageListener.class);
        // With no listeners, no event is built.
        if (listeners.length == 0) return;
        MessageEvent evt = new MessageEvent(this, type, message);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].messageReceived(evt);
        }
    }

    /**
     * Returns the outlines of the elements in canvas pixels (canvas transform times global
     * transform); elements without a graphics node give none.
     * @param canvas the VectorCanvas
     * @param list the elements
     * @return the outlines
     */
    protected static List<Shape> createOutlines(VectorCanvas canvas, List<SVGElement> list) {
        List<Shape> outlines = new ArrayList<Shape>();
        for (SVGElement element : list) {
            GraphicsNode gn = canvas.getModel().getGraphicsNode(element);
            if (gn != null) {
                // Clone first, because concatenate changes the transform in place and would
                // otherwise alter the canvas transform itself.
                AffineTransform at = (AffineTransform) canvas.getTransform().clone();
                // The global transform is applied to points before the canvas transform, taking
                // user space to canvas pixels.
                at.concatenate(gn.getGlobalTransform());
                outlines.add(at.createTransformedShape(gn.getOutline()));
            }
        }
        return outlines;
    }

    /**
     * Applies a transform given in canvas pixels to each element: the matrix
     * curAt<sup>-1</sup>&middot;t&middot;curAt, where curAt maps the element's user space to canvas
     * pixels, is appended to its transform list, which is then consolidated (as SkewTool does).
     * Elements that are not SVGTransformable or have no graphics node are skipped. The caller
     * wraps this in an undo step.
     * @param canvas the VectorCanvas
     * @param list the elements
     * @param t the transform in canvas pixels
     */
    protected static void transformElements(VectorCanvas canvas, List<SVGElement> list, AffineTransform t) {
        CanvasModel model = canvas.getModel();
        double[] values = new double[6];
        for (SVGElement element : list) {
            GraphicsNode gn = model.getGraphicsNode(element);
            if (!(element instanceof SVGTransformable) || gn == null) continue;
            AffineTransform curAt = (AffineTransform) canvas.getTransform().clone();
            curAt.concatenate(gn.getGlobalTransform());
            if (element instanceof SVGUseElement) {
                // the use node's transform ends with translate(x,y), which the transform list does
                // not hold
                SVGUseElement use = (SVGUseElement) element;
                curAt.translate(-use.getX().getBaseVal().getValue(), -use.getY().getBaseVal().getValue());
            }
            AffineTransform at;
            try {
                at = curAt.createInverse();
            } catch (NoninvertibleTransformException ex) {
                // A singular mapping, such as a zero scale, has no inverse, so the element is left
                // unchanged without any notice.
                continue;
            }
            at.concatenate(t);
            // Concatenate multiplies on the right, so at becomes curAt⁻¹·t·curAt and points pass
            // through curAt first. For example, if curAt is a scale by 2 and t is translate(10,0),
            // the result is translate(5,0) in user space.
            at.concatenate(curAt);
            at.getMatrix(values);
            SVGMatrix matrix = model.getSVGSVGElement().createSVGMatrix();
            // SVGMatrix holds floats, so each value is rounded from double here.
            matrix.setA((float) values[0]);
            matrix.setB((float) values[1]);
            matrix.setC((float) values[2]);
            matrix.setD((float) values[3]);
            matrix.setE((float) values[4]);
            matrix.setF((float) values[5]);
            SVGTransformList transformList = ((SVGTransformable) element).getTransform().getBaseVal();
            // Appending to the end of the list makes the new pixel mapping curAt·at = t·curAt,
            // which moves the element by exactly t. Putting the matrix at the front of the list
            // would not give this.
            transformList.appendItem(model.getSVGSVGElement().createSVGTransformFromMatrix(matrix));
            // Consolidate merges the list into a single matrix transform, so repeated moves do not
            // make it grow.
            transformList.consolidate();
        }
    }

    /** Paints nothing. @param g2d the Graphics2D */
    public void paint(Graphics2D g2d) {
    }

    /** Does nothing. */
    public void startTool() {
    }

    /** Does nothing; safe to call without a canvas and more than once. */
    public void endTool() {
    }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseEntered(MouseEvent evt) {
    }

    public void mouseExited(MouseEvent evt) {
    }

    public void mouseDragged(MouseEvent evt) {
    }

    public void mouseMoved(MouseEvent evt) {
    }

    public void keyTyped(KeyEvent evt) {
    }

    public void keyPressed(KeyEvent evt) {
    }

    public void keyReleased(KeyEvent evt) {
    }
}
