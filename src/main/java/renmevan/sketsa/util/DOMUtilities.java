/*
 * Static helpers for DOM documents: stripping whitespace-only text nodes, writing a presentation
 * property either into the CSS style or as an attribute according to a global option, and
 * deep-copying a document. The private constructor throws, so the class is never instantiated.
 */
package renmevan.sketsa.util;

import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.options.CodeFormatOptions;

import org.apache.batik.dom.util.XMLSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeIterator;

public class DOMUtilities {

    private DOMUtilities() {
        throw new Error("DOMUtilities is a utility class for static methods");
    }

    /**
     * Normalize a Document
     * <ul>
     * <li>Removes whitespace-only text nodes, but not if xml:space="preserve"
     * </ul>
     */
    public static void normalizeDocument(Document doc) {

        // Nodes are collected during traversal and removed afterwards, so the tree is not changed
        // while the iterator walks it.
        List<Node> list = new ArrayList<Node>(); // to be removed node container

        boolean preserve = false;

        DocumentTraversal travelsal = (DocumentTraversal)doc;
        // Only text nodes are visited, with no extra filter and no entity reference expansion.
        NodeIterator iter = travelsal.createNodeIterator(doc, org.w3c.dom.traversal.NodeFilter.SHOW_TEXT, null, false);
        Node node = iter.nextNode();
        if (node != null) {
            // The first text node in document order is always kept, even when it is whitespace
            // only.
            node = iter.nextNode(); // skip the first text node
        }
        while (node != null) {
            // The text node's parent is cast to Element; the node is kept when the xml:space value
            // returned for that parent is "preserve".
            preserve = XMLSupport.getXMLSpace((Element)node.getParentNode()).equals("preserve");
            // A value such as "\n    " trims to length 0 and is removed, while " a " trims to "a"
            // and stays.
            if (!preserve && (node.getNodeValue().trim().length() == 0)) {
                list.add(node);
            }
            node = iter.nextNode();
        }

        // do the remove
        for (int i = 0; i < list.size(); i++) {
            node = list.get(i);
            Node parent = node.getParentNode();
            parent.removeChild(node);
        }
    }

     /**
     * Update the element property
     */
    public static void updateProperty(SVGStylable stylable, String ns, String name, String value) {

        // The global option decides whether the property lives in the style declaration or as a
        // separate attribute.
        boolean stylingCSS = CodeFormatOptions.getInstance().isStylingCSS();
        CSSStyleDeclaration cssStyle = stylable.getStyle();
        if (stylingCSS) {
            if (value == null) {
                cssStyle.removeProperty(name);
                // Once the last property is gone the whole style attribute is dropped rather than
                // left empty.
                if (cssStyle.getLength() == 0) {
                    ((Element)stylable).removeAttribute("style");
                }
            } else {
                // Double quotes in the value are replaced by single quotes, so "Arial" becomes
                // 'Arial'.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < value.length(); i++) {
                    char c = value.charAt(i);
                    if (c == '"') {
                        sb.append("'");
                    } else {
                        sb.append(c);
                    }
                }
                // An empty priority string sets the property without !important.
                cssStyle.setProperty(name, sb.toString(), "");
            }
            ((Element)stylable).removeAttribute(name);
        } else {
            // Attribute path: the value is set or removed as a namespaced attribute.
            Element element = (Element)stylable;
            if (value == null) {
                element.removeAttributeNS(ns, name);
            } else {
                element.setAttributeNS(ns, name, value);
            }

            // Any same-named CSS property is then removed, so the attribute is the only source of
            // the value.
            cssStyle.removeProperty(name);
            if (cssStyle.getLength() == 0) {
                ((Element)stylable).removeAttribute("style");
            }
        }
    }

    /**
     * Copy the Document
     * @param srcDoc the document to be copy
     * @return the clone document or null if cloning fails
     */
    public static Document copyDocument(Document srcDoc) {
        Document dstDoc = null;

        try {
            // A deep clone copies the entire tree; any exception thrown while cloning makes the
            // method return null, so callers must check for it.
            dstDoc = (Document) srcDoc.cloneNode(true);
        } catch (Exception e) {
            dstDoc = null;
        }

        return dstDoc;
    }
    
}
