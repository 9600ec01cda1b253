/*
 * Pastes or drops a list of SVG nodes carried by a canvas transfer into the target canvas's
 * document, and after a move removes the source canvas's selection. importData deep-clones each
 * carried node. When a clone comes from another document, it rewrites URI-based stroke and fill
 * paints to black and drops the filter. It then imports the clone under the root element and makes
 * the pasted nodes the selection. exportDone runs on the source canvas once the transfer ends.
 */
package renmevan.sketsa.canvas;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPaint;
import org.w3c.dom.svg.SVGStylable;

/**
 * CanvasSelectionTransferData
 * A data class that is associated with
 * transferData object inside CanvasTransferable
 *
 *
 */
public class CanvasSelectionTransferData
    extends CanvasTransferData
{

    public CanvasSelectionTransferData(List transferData) {
        super(transferData);
    }
    
    public boolean importData(JComponent comp, Transferable t) {
        // Fails only when no list was given; any list, even an empty one, is reported as imported
        // and replaces the canvas selection with the pasted nodes.
        if (transferData == null) return false;
        List list = (List) transferData;
        boolean imported = false;
        Node node;
        
        VectorCanvas canvas = (VectorCanvas) comp;
        SVGDocument doc = canvas.getSVGDocument();
        Element svgRoot = doc.getDocumentElement();
        List<SVGElement> newList = new ArrayList<SVGElement>();
        
        // Walks the list from last to first and appends each node as the root's last child, so for
        // a list [a, b, c] the root gains c, b, a in that order and a ends up painted on top.
        for (int i = list.size() - 1; i >= 0; i--) {
            // Cloning again leaves the carried nodes untouched, so one transfer can be imported
            // more than once.
            node = ((Node) list.get(i)).cloneNode(true);
            
            // Nodes that already belong to the target canvas's own document skip the style
            // rewriting and are imported as they are.
            if (node.getOwnerDocument() != doc) {
                SVGElement element = (SVGElement) node;
                SVGStylable stylable = (SVGStylable) element;
                ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
                CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
                
                
                stylable.getStyle();
                boolean strokeNone = false;
                boolean fillNone = false;
                
                String colorHex = ColorConvertion.toHexString(Color.BLACK);
                
                String attr = "stroke";
                SVGPaint svgPaint = (SVGPaint) computedStyle.getPropertyCSSValue(attr);
                short type = svgPaint.getPaintType();
                // A paint that points at a URI, such as a gradient or pattern, refers to a
                // definition in the source document, so it is replaced by black; a none stroke is
                // only remembered here.
                if (type == SVGPaint.SVG_PAINTTYPE_URI
                        || type == SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR
                        || type == SVGPaint.SVG_PAINTTYPE_URI_NONE
                        || type == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR
                        || type == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR) {
                    DOMUtilities.updateProperty(stylable, null, attr, colorHex);
                    
                } else if (type == SVGPaint.SVG_PAINTTYPE_NONE) {
                    strokeNone = true;
                }
                
                attr = "fill";
                svgPaint = (SVGPaint) computedStyle.getPropertyCSSValue(attr);
                type = svgPaint.getPaintType();
                if (type == SVGPaint.SVG_PAINTTYPE_URI
                        || type == SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR
                        || type == SVGPaint.SVG_PAINTTYPE_URI_NONE
                        || type == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR
                        || type == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR) {
                    DOMUtilities.updateProperty(stylable, null, attr, colorHex);
                    
                } else if (type == SVGPaint.SVG_PAINTTYPE_NONE) {
                    fillNone = true;
                }
                
                attr = "filter";
                if (!attr.equals("none")) {
                    // remove filter
                    attr = "filter";
                    DOMUtilities.updateProperty(stylable, null, attr, null);
                    // With stroke and fill both computed as none, the clone would draw nothing
                    // once its filter is gone, so both become black.
                    if (strokeNone && fillNone) {
                        // if stroke and fill is set none previously then let set them to default value
                        attr = "stroke";
                        DOMUtilities.updateProperty(stylable, null, attr, colorHex);
                        
                        attr = "fill";
                        DOMUtilities.updateProperty(stylable, null, attr, colorHex);
                    }
                }
                
                
            }
            
            // importNode gives a copy owned by the target document, which is needed before a node
            // from another document can be appended; that returned node, not the clone, is what
            // gets appended and selected.
            Node newNode = doc.importNode(node, true);
            
            newNode = svgRoot.appendChild(newNode);
            newList.add((SVGElement) newNode);
        }
        canvas.refresh();
        canvas.getCanvasSelection().setSelectionList(newList);
        imported = true;
        
        return imported;
    }
    
    /**
     * Removes the nodes in the source canvas's current selection, not the carried clones, so it
     * depends on that selection still matching what was exported; clearing it afterwards leaves no
     * detached nodes selected.
     */
    protected void exportDone(JComponent source, Transferable data, int action) {
        // only care about MOVE action
        if (action != TransferHandler.MOVE) {
            return;
        }
        
        // remove the elements
        VectorCanvas canvas = (VectorCanvas) source;
        List selectionList = canvas.getCanvasSelection().getSelectionList();
        if (selectionList == null) return;
        for (int i = 0; i < selectionList.size(); i++) {
            Node node = (Node) selectionList.get(i);
            Node parent = node.getParentNode();
            parent.removeChild(node);
        }
        canvas.getCanvasSelection().clearSelection();
        
        canvas.refresh();
    }
}
