/*
 * Drives copy, cut and drag-and-drop between vector canvases through Swing's transfer mechanism.
 * createTransferable snapshots the selected SVG nodes as deep clones whose transform is flattened
 * to the on-screen global transform. It wraps them in a CanvasSelectionTransferData inside a
 * CanvasTransferable. On the receiving and finishing sides, importData and exportDone fetch that
 * data object by the canvas flavor and hand the work to its own importData and exportDone, so the
 * data class decides how a paste or a finished move is applied.
 */
package renmevan.sketsa.canvas;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

/**
 * CanvasTransferHandler
 * SVG/Vector Canvas Transfer Handler
 *
 */
public class CanvasTransferHandler
	extends TransferHandler
{

    /** Creates a new instance of CanvasTransferHandler */
    public CanvasTransferHandler() {
    }
        
    public int getSourceActions(JComponent comp) {
        if (!(comp instanceof VectorCanvas)) {
            return TransferHandler.NONE;
        }
        return TransferHandler.COPY_OR_MOVE;
    }

    protected Transferable createTransferable(JComponent comp) {
        VectorCanvas canvas = (VectorCanvas) comp;
        List selectionList = canvas.getCanvasSelection().getSelectionList();
        // Returning null for an empty or missing selection tells Swing there is nothing to
        // transfer.
        if (selectionList == null || selectionList.size() == 0) {
            return null;
        }
        List<Node> newList = new ArrayList<Node>();
        for(int i = 0; i < selectionList.size(); i++) {
            Node n = (Node) selectionList.get(i);
            Node copyNode = n.cloneNode(true);
            
            if (n instanceof SVGElement && n instanceof SVGTransformable) {
                SVGTransform transform = null;
                // The global transform includes every ancestor's transform, so writing it onto the
                // copy keeps the element where it appears once it is pasted directly under a root
                // element.
                AffineTransform at = canvas.getModel().getGraphicsNode((SVGElement) n).getGlobalTransform();
                if (! at.isIdentity()) {
                    double[] values = new double[6];
                    // getMatrix fills {m00, m10, m01, m11, m02, m12}, which map in order onto
                    // SVG's a to f; a plain shift by 10, 20 gives matrix(1 0 0 1 10 20).
                    at.getMatrix(values);
                    SVGMatrix matrix = canvas.getModel().getSVGDocument().getRootElement().createSVGMatrix();
                    matrix.setA((float) values[0]);
                    matrix.setB((float) values[1]);
                    matrix.setC((float) values[2]);
                    matrix.setD((float) values[3]);
                    matrix.setE((float) values[4]);
                    matrix.setF((float) values[5]);
                    transform = canvas.getModel().getSVGDocument().getRootElement().createSVGTransformFromMatrix(matrix);
                }
                
                if (transform != null) { // set transform
                    SVGTransformList childTransformList = ((SVGTransformable) copyNode).getTransform().getBaseVal();
                    // The copy's own transform list is replaced by this single matrix; when the
                    // global transform is identity, the copy keeps its list as it was.
                    childTransformList.clear();
                    childTransformList.appendItem(transform);
                }
            }
            
            newList.add(copyNode);
        }
        CanvasSelectionTransferData data = new CanvasSelectionTransferData(newList);
        Transferable transferable = new CanvasTransferable(data);
        return transferable;
    }

    public boolean importData(JComponent comp, Transferable t) {
        boolean imported = false;
        if (!canImport(comp, t.getTransferDataFlavors())) {
            return imported;
        }

        Object obj = null;
        try {
            obj = t.getTransferData(CanvasTransferable.CANVAS_DATA_FLAVOR);
        } catch (UnsupportedFlavorException ex) {
            return imported;
        } catch (IOException ex) {
            return imported;
        }
        
        // The data object applies the import itself; the base data class just returns false.
        CanvasTransferData data = (CanvasTransferData) obj;
        imported = data.importData(comp, t);
        
        return imported;
    }

    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        boolean b = false;
        // Accepts only when at least one offered flavor equals the canvas flavor; an empty array
        // yields false.
        for(int i = 0; i < transferFlavors.length; i++) {
            if (transferFlavors[i].equals(CanvasTransferable.CANVAS_DATA_FLAVOR)) {
                b = true;
                break;
            } 
        }

        return b;
    }

    protected void exportDone(JComponent source, Transferable data, int action) {
        // only care about MOVE action
        if (action != TransferHandler.MOVE) {
            return;
        }
        Object obj = null;
        try {
            obj = data.getTransferData(CanvasTransferable.CANVAS_DATA_FLAVOR);
        } catch (UnsupportedFlavorException ex) {
            obj = null;
        } catch (IOException ex) {
            obj = null;
        }
        // A failed lookup leaves obj null, which this instanceof test rejects, so nothing is
        // removed from the source.
        if (obj instanceof CanvasTransferData) {
            ((CanvasTransferData) obj).exportDone(source, data, action);
        }
    }

    
}
