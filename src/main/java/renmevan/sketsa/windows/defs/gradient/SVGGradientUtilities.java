/*
 * Renames an SVG element and rewrites each stroke and fill paint in its document that points at
 * the old id. The entry taking an element changes the id, then hands off to a depth-first walk
 * over the document's elements with a TreeWalker, which reads each element's computed stroke and
 * fill and replaces a matching url reference.
 */
package renmevan.sketsa.windows.defs.gradient;

import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPaint;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class SVGGradientUtilities {

    public static void updateReferenceElement(SVGElement element, String newId) {
        // The old base URI and id are read before setId, because together they form the reference
        // string to search for.
        String baseUri = element.getBaseURI();
        String fragment = element.getId();

        // update with new value
        String newBaseUri = baseUri;
        // The base URI is kept, so references are rewritten as a bare #newId.
        String newFragment = newId;

        Document doc = element.getOwnerDocument();

        // update source element
        element.setId(newId);

        updateReferenceElement(baseUri, fragment, newBaseUri, newFragment, doc);
    }

    public static void updateReferenceElement(String baseUri, String fragment, String newBaseUri, String newFragment, Document doc) {
        SVGPaintNodeFilter filter = new SVGPaintNodeFilter();
        DocumentTraversal travelsal = (DocumentTraversal)doc;
        TreeWalker treeWalker = travelsal.createTreeWalker(doc, NodeFilter.SHOW_ELEMENT, filter, false);

        // check the stroke and fill property and update accordingly
        String tBaseUri = baseUri;
        String tNewBaseUri = newBaseUri;
        // A null base URI becomes empty, so with an old id of g1 the searched reference is just
        // #g1.
        if (tBaseUri == null) {
            tBaseUri = "";
        }
        if (tNewBaseUri == null) {
            tNewBaseUri = "";
        }

        recursiveUpdate(treeWalker, tBaseUri, fragment, tNewBaseUri, newFragment);
    }

    private static void recursiveUpdate(TreeWalker treeWalker, String baseUri, String fragment, String newBaseUri, String newFragment) {
        Node n = treeWalker.getCurrentNode();
        // Visits each child in turn and recurses into it before moving to the next; the document
        // node itself is never checked.
        for (Node child = treeWalker.firstChild(); child != null; child = treeWalker.nextSibling()) {
            Element elt = (Element)child;

            updateElement(elt, "stroke", baseUri, fragment, newBaseUri, newFragment);
            updateElement(elt, "fill", baseUri, fragment, newBaseUri, newFragment);

            recursiveUpdate(treeWalker, baseUri, fragment, newBaseUri, newFragment);
        }
        // Restores the walker to the parent, because firstChild and nextSibling moved it and the
        // caller's loop continues with nextSibling from here.
        treeWalker.setCurrentNode(n);
    }

    private static void updateElement(Element element, String attr, String baseUri, String fragment, String newBaseUri, String newFragment) {
        // The document element serves as the ViewCSS; because the computed style is read, a paint
        // inherited from an ancestor also matches, and the element then receives its own explicit
        // url value.
        ViewCSS viewCSS = (ViewCSS)element.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
        SVGPaint svgPaint = (SVGPaint)computedStyle.getPropertyCSSValue(attr);

        short type = svgPaint.getPaintType();
        if (type == SVGPaint.SVG_PAINTTYPE_URI ||
                type == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR ||
                type == SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR ||
                type == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR ||
                type == SVGPaint.SVG_PAINTTYPE_URI_NONE ) {
            String oldUri = svgPaint.getUri();
            String curUri = baseUri + "#" + fragment;
            // Matching ignores case. Example: empty base, old id g1, new id g2: #g1 matches,
            // newUri is #g2 with no prefix since both bases are equal, and the property becomes
            // url(#g2).
            if (oldUri.equalsIgnoreCase(curUri)) {
                //newURI
                String newUri = "#" + newFragment;
                if (!baseUri.equals(newBaseUri)) {
                    // Only a changed base URI is put in front of the fragment.
                    newUri = newBaseUri + newUri;
                }

                SVGStylable stylable = (SVGStylable)element;
                
                // reset the property to none first
                DOMUtilities.updateProperty(stylable, null, attr, "none");
                // then set the new fragment
                DOMUtilities.updateProperty(stylable, null, attr, "url(" +  newUri + ")");
            }
        }
    }

}
