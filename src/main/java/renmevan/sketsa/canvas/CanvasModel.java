package renmevan.sketsa.canvas;

import java.awt.geom.Dimension2D;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.SVGUseElementBridge;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMElement;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * The document of a VectorCanvas together with its Batik rendering tree.
 * The tree is built in dynamic mode, so Batik updates it at once, in the
 * thread that changes the DOM, and tools can read the rendered shape of an
 * element right after they edit it.
 */
public class CanvasModel {

    private static final String SVG_NS = SVGConstants.SVG_NAMESPACE_URI;
    private UserAgent userAgent;
    private BridgeContext context;
    private GraphicsNode rootNode;
    private SVGDocument document;

    /**
     * Rebuilds the use elements that show an element whose attributes changed. Batik 1.7 listens
     * for that with a capture listener on the referenced element itself, which the DOM never
     * calls for the element's own attributes.
     */
    private final EventListener useUpdater = new EventListener() {
        public void handleEvent(Event evt) {
            // A DOM attribute that is absent reads as the empty string. With no id, no use element
            // can reference the target, and the loop below ends at once.
            String id = ((Element) evt.getTarget()).getAttributeNS(null, "id");
            NodeList uses = document.getElementsByTagNameNS(SVG_NS, SVGConstants.SVG_USE_TAG);
            // Every use element is checked on each attribute change, so the cost grows with the
            // number of uses in the document.
            for (int i = 0; i < uses.getLength() && id.length() > 0; i++) {
                SVGOMElement use = (SVGOMElement) uses.item(i);
                GraphicsNode gn = context.getGraphicsNode(use);
                // Only uses whose href is exactly "#id" are rebuilt. The bridge and node checks
                // pass over uses that Batik did not render as a composite node.
                if (("#" + id).equals(use.getAttributeNS(SVGConstants.XLINK_NAMESPACE_URI, "href"))
                        && use.getSVGContext() instanceof SVGUseElementBridge && gn instanceof CompositeGraphicsNode) {
                    ((SVGUseElementBridge) use.getSVGContext()).buildCompositeGraphicsNode(
                            context, use, (CompositeGraphicsNode) gn);
                }
            }
        }
    };

    /**
     * Creates an empty model
     * @param userAgent the UserAgent given to Batik
     */
    CanvasModel(UserAgent userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Builds the rendering tree of the document and makes it current. If the
     * build fails the exception is thrown and a different current document is
     * kept.
     * @param doc the document, or <code>null</code> for none
     */
    void setSVGDocument(SVGDocument doc) {
        // a document can be bound to one BridgeContext only
        if (doc == document) {
            // Setting the same document again releases the old binding first. If the build then
            // fails, the model is left empty rather than keeping this document.
            dispose();
        }
        BridgeContext ctx = null;
        GraphicsNode gn = null;
        if (doc != null) {
            ctx = new BridgeContext(userAgent);
            // Set before the build, so the builder attaches the DOM listeners that keep the tree
            // in step with later edits.
            ctx.setDynamicState(BridgeContext.DYNAMIC);
            try {
                gn = new GVTBuilder().build(ctx, doc);
            } catch (RuntimeException ex) {
                ctx.dispose();
                throw ex;
            }
        }
        // The old binding is released only once the new tree exists.
        dispose();
        context = ctx;
        rootNode = gn;
        document = doc;
        // The listener is not a capture listener on the document element. Attribute changes on any
        // element bubble up to it, so one registration covers the whole document.
        if (doc != null) {
            ((EventTarget) doc.getDocumentElement()).addEventListener("DOMAttrModified", useUpdater, false);
        }
    }

    /**
     * Releases the rendering tree and its DOM listeners; the model is empty afterwards.
     */
    void dispose() {
        // The context and document are always set together, so a non-null context means the
        // document element can be reached. The listener is removed before the context goes.
        if (context != null) {
            ((EventTarget) document.getDocumentElement()).removeEventListener("DOMAttrModified", useUpdater, false);
            context.dispose();
        }
        context = null;
        rootNode = null;
        document = null;
    }

    /**
     * Returns the root of the rendering tree, or null without a document.
     */
    GraphicsNode getRootGraphicsNode() {
        return rootNode;
    }

    /**
     * Returns the document size in user units, or null without a document.
     */
    Dimension2D getDocumentSize() {
        return context == null ? null : context.getDocumentSize();
    }

    /**
     * Returns the rendered node of an element.
     * @param element the element
     * @return the GraphicsNode, or <code>null</code> if the element is not rendered
     */
    public GraphicsNode getGraphicsNode(Element element) {
        return context == null ? null : context.getGraphicsNode(element);
    }

    /**
     * Returns the element a rendered node was built from.
     * @param gn the GraphicsNode
     * @return the SVGElement, or <code>null</code> if there is none
     */
    public SVGElement getSVGElement(GraphicsNode gn) {
        Element elt = context == null ? null : context.getElement(gn);
        return elt instanceof SVGElement ? (SVGElement) elt : null;
    }

    /**
     * Returns the current document.
     * @return the SVGDocument, or <code>null</code> if there is none
     */
    public SVGDocument getSVGDocument() {
        return document;
    }

    /**
     * Returns the root svg element of the current document.
     * @return the SVGSVGElement, or <code>null</code> if there is no document
     */
    public SVGSVGElement getSVGSVGElement() {
        return document == null ? null : document.getRootElement();
    }

    /**
     * Adds a new element to the drawing, on top of everything else. Its
     * rendered node exists when this returns.
     * @param element the new element
     */
    public void appendChild(SVGElement element) {
        // Needs a current document, because getSVGSVGElement returns null without one. The
        // rendered node appears at once because the context is dynamic.
        getSVGSVGElement().appendChild(element);
    }

    /**
     * Returns a small document drawn in place of an image that can not be
     * loaded, so the rest of the drawing still renders.
     * @param e the image element
     * @param url the address that failed
     * @param message the reason
     * @return the replacement document
     */
    public SVGDocument getBrokenLinkDocument(Element e, String url, String message) {
        // A separate document, not part of the edited one, so it never enters the undo history or
        // the selection.
        SVGDocument doc = (SVGDocument) SVGDOMImplementation.getDOMImplementation()
                .createDocument(SVG_NS, "svg", null);
        Element root = doc.getDocumentElement();
        // The 100 by 100 size matches the box drawn by the path below.
        root.setAttributeNS(null, "width", "100");
        root.setAttributeNS(null, "height", "100");
        Element mark = doc.createElementNS(SVG_NS, "path");
        // a grey box crossed out in red
        mark.setAttributeNS(null, "d", "M0,0H100V100H0Z M0,0L100,100 M100,0L0,100");
        mark.setAttributeNS(null, "style", "fill:#eeeeee;stroke:#ff0000;stroke-width:2");
        root.appendChild(mark);
        return doc;
    }
}
