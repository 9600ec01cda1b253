package renmevan.sketsa.canvas.text;

import java.lang.ref.SoftReference;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.TextEvent;
import renmevan.sketsa.canvas.event.TextListener;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;

import org.apache.batik.gvt.TextNode;
import org.apache.batik.gvt.text.GVTAttributedCharacterIterator;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGTSpanElement;
import org.w3c.dom.svg.SVGTextContentElement;
import org.w3c.dom.svg.SVGTextElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * The TextDocument represents an SVGTextElement.
 *
 */
public class TextDocument {

    /**
     * Each character's value for this attribute is a SoftReference to the DOM element that
     * produced it, so a run of equal values maps to one element; get() may return null once the
     * reference is cleared.
     */
    public final static AttributedCharacterIterator.Attribute TEXT_COMPOUND_ID =
            GVTAttributedCharacterIterator.TextAttribute.TEXT_COMPOUND_ID;
    
    // the canvas used for drawing
    protected VectorCanvas canvas;

    /**
     * Both this field and canvas must be set before any other method is called. remove() sets it
     * to null when it detaches an emptied element.
     */
    protected SVGTextElement element;

    protected EventListenerList listenerList = new EventListenerList();
    
    /**
     * Sets the SVGTextElement for this TextDocument
     * @param element the SVGTextElement
     */
    public void setSVGTextElement (SVGTextElement element) {
        this.element = element;
    }

    /**
     * Sets the VectorCanvas
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas (VectorCanvas canvas) {
        this.canvas = canvas;
    }

    public SVGTextElement getSVGTextElement() {
        return element;
    }
    
    /**
     * Adds a TextListener
     * @param listener the TextListener to be added
     */
    public void addTextListener (TextListener listener) {
        listenerList.add(TextListener.class, listener);
    }
    
    /**
     * Removes a TextListener
     * @param listener the TextListener to be removed
     */
    public void removeTextListener (TextListener listener) {
        listenerList.remove(TextListener.class, listener);
    }

    /**
     * Notify all listeners that the a string was inserted
     * @param e the TextEvent property,
     */
    protected void fireInsertUpdate(TextEvent e) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // getListenerList() returns alternating class and listener entries, so i steps by two
            // and i+1 holds the listener.
            if (listeners[i] == TextListener.class) {
                ((TextListener)listeners[i+1]).insertUpdate(e);
            }
        }
    }

    /**
     * Notify all listeners that the a string was changed
     * @param e the TextEvent property,
     */
    protected void fireChangedUpdate(TextEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == TextListener.class) {
                ((TextListener)listeners[i+1]).changedUpdate(e);
            }
        }
    }

    /**
     * Notify all listeners that the a number of characters have been removed.
     * @param e the TextEvent property,
     */
    protected void fireRemoveUpdate(TextEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == TextListener.class) {
                ((TextListener)listeners[i+1]).removeUpdate(e);
            }
        }
    }
    
    /**
     * Gets the length of the text of the underlying text graphic node
     * @return the end index of the attributed character iterator minus one, or 0 if it is empty
     */
    public int getLength() {
        TextNode textNode = (TextNode) canvas.getModel().getGraphicsNode(element);
        AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();
        
        // The end index minus one is reported when it is positive, so an iterator ending at 6
        // gives 5; an empty iterator gives 0.
        int i = aci.getEndIndex();
        if (i > 0) {
            --i;
        }
        return i;
    }

    /**
     * Merge text of adjacent text nodes sharing the same parent
     * @param root the root text element to be normalize
     */
    private void normalizeNode(Node root) {
        // The owner document must support DOM traversal. Only text nodes under root are visited.
        DocumentTraversal traversal = (DocumentTraversal)root.getOwnerDocument();
        NodeIterator iter = traversal.createNodeIterator(root,
                            NodeFilter.SHOW_TEXT, null, false);
        
        for (Node node = iter.nextNode(); node != null; node = iter.nextNode()) {
            if (node instanceof Text) {
                Text textNode = (Text) node;
                // compare its sibling node, same parent, compose it
                Node prevSibling = node.getPreviousSibling();
                // Only a text node directly preceded by another text node under the same parent is
                // merged. The earlier node's text is placed first, so document order is kept.
                if ((prevSibling != null) &&
                        (prevSibling.getNodeType() == Node.TEXT_NODE) &&
                        (prevSibling.getParentNode().equals(textNode.getParentNode()))) {
                    StringBuilder sb = new StringBuilder();

                    // Both parts are joined as they are, so the whitespace of each merged node is
                    // kept; " a " and " b" become " a  b".
                    sb.append(prevSibling.getNodeValue());
                    sb.append(textNode.getNodeValue());
                    textNode.replaceData(0, textNode.getLength(), sb.toString());
                    // remove the merged previous sibling
                    Node parentNode = prevSibling.getParentNode();
                    // The previous sibling has already been visited, so removing it does not make
                    // the iterator skip the current node.
                    if (parentNode != null)
                        parentNode.removeChild(prevSibling);
                }
            }
        }
    }

    /**
     * Remove an empty node;
     * @param node the node to be remove
     */
    private void removeEmptyNode(Node node) {
        Node parentNode = node.getParentNode();
        Node child = node;
        // Walks up until the parent is the text element, then removes that whole direct child. A
        // node not inside element is left where it is.
        while (parentNode != null) {
            if (element.equals(parentNode)) {
                parentNode.removeChild(child);
                break;
            }
            child = parentNode;
            parentNode = parentNode.getParentNode();
        }
    }

    /**
     * Gets the svg element from given location
     * @param offset the location to inspect the svg element
     * @return the SVGElement which has location equal to offset. Null if not found.
     */
    public SVGElement getSVGElement(int offset) {
        SVGElement node = null;
        TextNode textNode = (TextNode) canvas.getModel().getGraphicsNode(element);
        Object obj;
        
        try {
            AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();
            aci.setIndex(offset);
            // A missing graphics node or a missing attribute value ends up here as null instead of
            // an exception.
            obj = aci.getAttribute(TEXT_COMPOUND_ID);
        } catch (NullPointerException ex) {
            obj = null;
        }

        if (obj != null) {
            // The element may be null if the soft reference has been cleared.
            node = (SVGElement) ((SoftReference)obj).get();
        }
        
        return node;
    }
    
    /**
     * Get the Text 
     * @param aci the attributed character iterator of the text node
     * @param offset the starting index
     * @return the Text node at the offset, or null if not found
     */
    protected Text getTextNode(AttributedCharacterIterator aci, int offset) throws BadLocationException {
        Text text = null;
        
        if (offset > aci.getEndIndex()) {
            throw new BadLocationException("offset > endIndex", offset);
        }
        
        aci.setIndex(offset);

        Node node = null;
        try {
            // A missing attribute or a value that is not a SoftReference makes this method return
            // null instead of throwing.
            node = (Node) ((SoftReference) aci.getAttribute(TEXT_COMPOUND_ID)).get();
        } catch (Exception ex) {
           return text;
        }

        int runStart = aci.getRunStart(TEXT_COMPOUND_ID);
        aci.getRunLimit(TEXT_COMPOUND_ID);

        // For a character inside a child element such as a tspan, that element's first child is
        // taken as its Text node.
        if (!element.equals(node)) {
            if (node != null) {
                text = (Text) node.getFirstChild();
            }
        } else if (runStart > 0) {
            // The run belongs to the text element itself but starts after other content. The text
            // node is therefore the sibling that follows the element owning the character just
            // before the run.
            aci.setIndex(runStart-1);
            Node prevNode = (Node) ((SoftReference) aci.getAttribute(TEXT_COMPOUND_ID)).get();
            node = prevNode.getNextSibling();

            if (node instanceof Text) {
                text = (Text) node;
            }
        } else {
            // The run starts at 0 and belongs to the text element, so its first child holds the
            // text.
            text = (Text) node.getFirstChild();
        }
        
        return text;
    }

    /**
     * Inserts a string of text at a location
     * @param offset the location to insert
     * @param newString the string to be inserted
     * @throws javax.swing.text.BadLocationException
     */
    public void insertString(int offset, String newString)
            throws BadLocationException {
        Text text;
        TextNode textNode;

        textNode = (TextNode) canvas.getModel().getGraphicsNode(element);
        AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();

        if (offset > aci.getEndIndex()) {
            throw new BadLocationException(newString, offset);
        }

        // Since - getRunLimit: it's start is inclusive and end is exclusive
        if (offset == aci.getEndIndex()) {
            // At the end index the iterator holds no character, so stepping back one selects the
            // last run and the new text is appended to it; with an end index of 5, offset 5 reads
            // index 4.
            aci.setIndex(offset-1);
        } else {
            aci.setIndex(offset);
        }

        int runStart = aci.getRunStart(TEXT_COMPOUND_ID);
        int runLimit = aci.getRunLimit(TEXT_COMPOUND_ID);
        int endIndex = aci.getEndIndex();

        StringBuilder sb = new StringBuilder();

        // collect current string
        for (int i=runStart; i<runLimit; i++) {
            // setIndex returns the character at that index, so this rebuilds the whole text of the
            // run.
            sb.append(aci.setIndex(i));
        }

        text = null;
        if (offset == endIndex) {
            text = getTextNode(aci, offset-1);
        } else {
            text = getTextNode(aci, offset);
        }

        if (text == null) {
            throw new BadLocationException(newString, offset);
        }

        // The position is made relative to the run. For a run from 3 to 8 and offset 5, newString
        // goes in at position 2.
        sb.insert(offset -runStart, newString);
        DOMUndoManager undoManager = canvas.getUndoManager();
        // The attribute change, the data change and the merge all form one undo step.
        undoManager.start("Insert Text");
        try {
            // make sure xml:space is preserve
            Element parent = (Element)text.getParentNode();
            // SVG collapses whitespace unless xml:space is "preserve", so typed spaces would be
            // lost without it.
            if (!parent.getAttributeNS("http://www.w3.org/XML/1998/namespace", "space").equals("preserve")) {
                parent.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
            }
            // set the text value to the new text value
            text.replaceData(0, text.getLength(), sb.toString());
            // check for possible node normalization
            normalizeNode(element);
        } finally {
            undoManager.end();
        }
        
        TextEvent evt = new TextEvent(offset, newString.length(), 1);
        fireInsertUpdate(evt);
    }

    /**
     * Remove a portion of the text
     * @param offset the location to remove text
     * @param len the length to remove
     * @throws javax.swing.text.BadLocationException
     */
    public void remove(int offset, int len) throws BadLocationException {
        TextNode textNode = (TextNode) canvas.getModel().getGraphicsNode(element);
        AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();

        // The range must end at or before the end index. The check comes before the len == 0
        // return, so an out-of-range empty removal still throws.
        if (offset+len > aci.getEndIndex()) {
            throw new BadLocationException("offset + len > " + aci.getEndIndex(), offset);
        }

        if (len == 0) {
            return;
        }

        int runStart;
        int runLimit;
        int index;
        int count = 0;
        StringBuilder sb = new StringBuilder();
        Node node;
        List<Text> nodeList = new ArrayList<Text>();
        Text text;


        // iterate through the ACI
        int remaining = len;
        // An offset at the end index is moved back one so that it points to a real character.
        index = (offset < aci.getEndIndex()) ? offset : offset-1;

        while (remaining >= 0) {            
            aci.setIndex(index);
            node = (Node) ((SoftReference) aci.getAttribute(TEXT_COMPOUND_ID)).get();            
            runStart = aci.getRunStart(TEXT_COMPOUND_ID);
            runLimit = aci.getRunLimit(TEXT_COMPOUND_ID);

            text = getTextNode(aci, index);
            // One entry is kept for each run the range touches. Below, its size decides whether
            // one node, two nodes, or a first, a last and any between are changed.
            nodeList.add(text);
            remaining -= (runLimit - index);
            index = runLimit;

            if (index >= aci.getEndIndex()) {
                break;
            }
        }

        // get the new string for the start node
        StringBuilder sbStart = new StringBuilder();
        // sbStart keeps the part of the start run before offset, and sbEnd keeps the part of the
        // end run from offset+len to its limit. Removing offset 1, len 2 from a run "hello" gives
        // "h" and "lo".
        aci.setIndex(offset);
        runStart = aci.getRunStart(TEXT_COMPOUND_ID);
        runLimit = aci.getRunLimit(TEXT_COMPOUND_ID);

        for (int i=runStart; i<offset; i++) {
            sbStart.append(aci.setIndex(i));
        }

        StringBuilder sbEnd = new StringBuilder();
        aci.setIndex(offset+len);
        runStart = aci.getRunStart(TEXT_COMPOUND_ID);
        runLimit = aci.getRunLimit(TEXT_COMPOUND_ID);

        for (int i=offset+len; i<runLimit; i++) {
            sbEnd.append(aci.setIndex(i));
        }

        Text startText = getTextNode(aci, offset);
        Text endText = getTextNode(aci, offset+len);

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Remove Text");
        try {
            // handle the first node
            if (nodeList.size() == 1) {
                // When both parts are in the same run they are joined again ("hlo" in the
                // example). If nothing is left, the whole child of element holding the node is
                // removed.
                startText.replaceData(0, startText.getLength(), sbStart.toString()+sbEnd.toString());
                if ((sbStart.length()+sbEnd.length()) <= 0) {
                    removeEmptyNode(startText);
                }
            } else if (nodeList.size() == 2) {
                if (sbStart.length() > 0) {
                    startText.replaceData(0, startText.getLength(), sbStart.toString());
                } else {
                    removeEmptyNode(startText);
                }

                if (sbEnd.length() > 0) {
                    if (endText != null) {
                        endText.replaceData(0, endText.getLength(), sbEnd.toString());
                    }
                } else {
                    removeEmptyNode(nodeList.get(nodeList.size()-1));
                }
            } else if (nodeList.size() >2) {
                    if (sbStart.length() > 0) {
                        startText.replaceData(0, startText.getLength(), sbStart.toString());
                    } else {
                        removeEmptyNode(startText);
                    }

                // The first and last entries were handled above, so only the middle runs remain,
                // and those are removed whole.
                nodeList.remove(0);


                    if (sbEnd.length() > 0) {
                        endText.replaceData(0, endText.getLength(), sbEnd.toString());
                    } else {
                        removeEmptyNode(nodeList.get(nodeList.size()-1));
                    }

                nodeList.remove(nodeList.size()-1);

                while (nodeList.size() > 0) {
                    node = (Node) nodeList.get(0);
                    nodeList.remove(0);
                    removeEmptyNode(node);
                }

            }

            // check for possible node normalization
            normalizeNode(element);

            // When no characters remain, the text element itself is detached inside the same undo
            // step, and this document no longer refers to any element.
            SVGTextContentElement contentElement = element;
            if (contentElement.getNumberOfChars() <= 0) {
                Node parentNode = element.getParentNode();
                parentNode.removeChild(element);
                element = null;
            }
        } finally {
            undoManager.end();
        }

        TextEvent evt = new TextEvent(offset, len, 2);
        fireRemoveUpdate(evt);
    }
    
    /**
     * Replace the text
     * @param offset the location to replace text
     * @param len the length to replace
     * @param newString the new string
     * @throws BadLocationException
     */
    public void replace(int offset, int len, String newString)
            throws BadLocationException {
        
        // Removal and insertion are separate undo steps and each fires its own event.
        remove(offset, len);
        insertString(offset, newString);
    }

    /**
     * Inserts a new line at a location
     * @param offset the location to insert a new line
     * @throws javax.swing.text.BadLocationException
     */
    public void insertNewLine(int offset) throws BadLocationException {
        Text text;
        NamedNodeMap attrMap;

        TextNode textNode = (TextNode) canvas.getModel().getGraphicsNode(element);
        AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();
        
        if (offset > aci.getEndIndex()) {
            throw new BadLocationException("", offset);
        }

        // Since - getRunLimit: it's start is inclusive and end is exclusive
        if (offset == aci.getEndIndex()) {
            aci.setIndex(offset-1);
        } else {
            aci.setIndex(offset);
        }

        Node node = (Node) ((SoftReference)aci.getAttribute(TEXT_COMPOUND_ID)).get();
        int runStart = aci.getRunStart(TEXT_COMPOUND_ID);
        int runLimit = aci.getRunLimit(TEXT_COMPOUND_ID);

        StringBuilder sb = new StringBuilder();
        // collect current string
        for (int i=runStart; i<runLimit; i++) {
            sb.append(aci.setIndex(i));
        }

        // The current run is split at offset. split1 stays in the existing node and split2 moves
        // to the new line.
        String split1 = sb.substring(0, offset-runStart);
        String split2 = sb.substring(offset-runStart);

        // Splitting at the end of a run leaves nothing for the new line, so a single space is used
        // and the new tspan is never empty.
        if (split2.length() == 0) split2 = " ";
        
        // create a new node with same attribute of previous node
        SVGDocument doc = (SVGDocument)element.getOwnerDocument();
        Text newText = doc.createTextNode(split2);
        Element tspan = doc.createElementNS("http://www.w3.org/2000/svg", "tspan");
        tspan.appendChild(newText);
        // preserve attribute
        attrMap = node.getAttributes();
        // The new tspan copies every attribute of the element that owns the run.
        for (int i=0; i<attrMap.getLength(); i++) {
            Attr attr = (Attr) attrMap.item(i);
            // preserve the attribute, but x, y, dx, dy is excluded
            tspan.setAttributeNode((Attr)attr.cloneNode(true));
        }
        // remove id and position attributes
        tspan.removeAttributeNS(null, "id");
        // The id is dropped so that the copy does not duplicate it, and the copied position
        // attributes are dropped because x and dy are set again below.
        tspan.removeAttributeNS(null, "x");
        tspan.removeAttributeNS(null, "y");
        tspan.removeAttributeNS(null, "dx");
        tspan.removeAttributeNS(null, "dy");

        SVGLength svgLength;
        // The new line starts at the first x value of the text element, so that element must have
        // at least one x value.
        float x = element.getX().getBaseVal().getItem(0).getValue();
        ViewCSS viewCSS = (ViewCSS)element.getOwnerDocument().getDocumentElement();
        // The computed font-size is converted to user units and used as the line advance; "16px"
        // gives a dy of 16.
        CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
        String valueStr = computedStyle.getPropertyValue("font-size");
        svgLength = element.getOwnerSVGElement().createSVGLength();
        svgLength.setValueAsString(valueStr);
        svgLength.convertToSpecifiedUnits(SVGLength.SVG_LENGTHTYPE_NUMBER);
        float dy = svgLength.getValue();

        // fall back to a default line height
        if (dy <= 0) {
            dy = 12.0F;
        }

        tspan.setAttributeNS(null, "x", Float.toString(x));
        tspan.setAttributeNS(null, "dy", Float.toString(dy));


        text = null;
        // Here the check is against runLimit instead of the end index used above.
        if (offset == runLimit) {
            text = getTextNode(aci, offset-1);
        } else {
            text = getTextNode(aci, offset);
        }

        if (text == null) {
            throw new BadLocationException("", offset);
        }

        DOMUndoManager undoManager = canvas.getUndoManager();
        undoManager.start("Insert Text");
        try {
            // update the original node
            text.replaceData(0, text.getLength(), split1);
            // If the text sits inside a tspan, the new line goes after that tspan rather than
            // inside it.
            Node nextSibling = text.getNextSibling();
            if (!text.getParentNode().equals(element)) {
                nextSibling = text.getParentNode().getNextSibling();
            }

            // insert the new node
            if (nextSibling != null) {
                element.insertBefore(tspan, nextSibling);
            } else {
                element.appendChild(tspan);
            }

            normalizeNode(element);
        } finally {
            undoManager.end();
        }
        
        TextEvent evt = new TextEvent(offset, 1, 1);
        fireInsertUpdate(evt);
    }

    /**
     * Sets the value of the attributes of characters within a range
     * @param offset the offset of the range in SVGTextContentElement may not include the last index
     * @param length the length
     * @param attrMap the map of the attributes (css property and its value)
     */
    public void setCharacterAttributes(int offset, int length, Map attrMap) throws BadLocationException {
        DOMUndoManager undoManager = canvas.getUndoManager();
        // All splits and style changes across the range form one undo step, and a single change
        // event (type 0) follows.
        undoManager.start("Change Text Attribute");
        try {
            setCharacterAttributesImpl(offset, length, attrMap);
        } finally {
            undoManager.end();
        }
        TextEvent evt = new TextEvent(offset, length, 0);
        fireChangedUpdate(evt);
    }

    /**
     * Sets the value of the attributes of characters within a range
     * @param offset the offset of the range in SVGTextContentElement may not include the last index
     * @param length the length
     * @param attrMap the map of the attributes (css property and its value)
     */
    protected void setCharacterAttributesImpl(int offset, int length, Map attrMap) throws BadLocationException {
        SVGTSpanElement tspan2 = null;
        SVGTSpanElement tspan3 = null;
        Text text;
        NamedNodeMap attrMap2;
        Node node;

        TextNode textNode = (TextNode) canvas.getModel().getGraphicsNode(element);
        AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();

        int len = length;
        int start = offset;

        // we have to iterates through the ACI to get all intersect range (mainly caused
        // by CanvasText which is derived from SVGTextContentElement) but mostly use SVGTSpanElement
        int remaining = len;

        if (offset+len > aci.getEndIndex()) {
            throw new BadLocationException("offset + len > " + aci.getEndIndex(), offset);
        }

        while (remaining > 0) {
            aci.setIndex(start);
            int runStart = aci.getRunStart(TEXT_COMPOUND_ID);
            int runLimit = aci.getRunLimit(TEXT_COMPOUND_ID);
            int endIndex = aci.getEndIndex();
            node = (Node) ((SoftReference) aci.getAttribute(
                TEXT_COMPOUND_ID)).get();

            // some times we only need to update current node, rather than create new
            SVGStylable  stylable;
            // If the range covers a run from its start to its limit, the run's own node is
            // restyled and no split is needed.
            if (start == runStart && (start+remaining >= runLimit)) {
                stylable = (SVGStylable) node;
                // update the content element
                Iterator it = attrMap.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DOMUtilities.updateProperty(stylable, null,
                            (String) entry.getKey(), (String) entry.getValue());
                }
                remaining -= (runLimit - start);
                start = runLimit;
                continue;
            }

            StringBuilder sb = new StringBuilder();

            // collect current string
            for (int i=runStart; i<runLimit; i++) {
                sb.append(aci.setIndex(i));
            }
           
            // The end is clamped to this run, so a range spanning several runs is handled one run
            // per loop pass.
            int end = Math.min(start+remaining, runLimit);

            // The end index is pulled back one to stay within the run's characters.
            if (end == endIndex) end = endIndex-1;

            // For a run "abcdef" starting at 0, with start 2 and two characters left, this gives
            // "ab", "cd" and "ef"; only "cd" gets the new style.
            String split1 = sb.substring(0, start-runStart);
            String split2 = sb.substring(start-runStart, end-runStart);
            String split3 = sb.substring(end-runStart);
            
            if (split2.length() == 0) split2 = null;
            if (split3.length() == 0) split3 = null;

            text = null;
            if (start == runLimit) {
                text = getTextNode(aci, start-1);
            } else {
                text = getTextNode(aci, start);
            }

            tspan2 = null;
            tspan3 = null;
            SVGDocument doc = (SVGDocument)element.getOwnerDocument();
            if (split2 != null) {
                tspan2 = (SVGTSpanElement) doc.createElementNS("http://www.w3.org/2000/svg", "tspan");
                tspan2.appendChild(doc.createTextNode(split2));

                // preserve attribute
                SVGElement parent = (SVGElement)text.getParentNode();
                // Both new tspans copy the attributes of the element holding the text. Only tspan2
                // receives the entries of attrMap.
                attrMap2 = text.getParentNode().getAttributes();
                for (int i=0; i<attrMap2.getLength(); i++) {
                    Attr attr = (Attr) attrMap2.item(i);
                    // preserve the attribute, but x, y, dx, dy is excluded
                    tspan2.setAttributeNode((Attr)attr.cloneNode(true));
                }
                // remove id and position attributes
                tspan2.removeAttributeNS(null, "id");
                tspan2.removeAttributeNS(null, "x");
                tspan2.removeAttributeNS(null, "y");
                tspan2.removeAttributeNS(null, "dx");
                tspan2.removeAttributeNS(null, "dy");

                // update the content element
                Iterator it = attrMap.entrySet().iterator();
                while(it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DOMUtilities.updateProperty(tspan2, null,
                            (String) entry.getKey(), (String) entry.getValue());
                }
            }

            if (split3 != null) {
                tspan3 = (SVGTSpanElement) doc.createElementNS("http://www.w3.org/2000/svg", "tspan");
                tspan3.appendChild(doc.createTextNode(split3));

                // preserve attribute
                attrMap2 = text.getParentNode().getAttributes();                
                for (int i=0; i<attrMap2.getLength(); i++) {
                    Attr attr = (Attr) attrMap2.item(i);
                    // preserve the attribute, but x, y, dx, dy is excluded
                    tspan3.setAttributeNode((Attr)attr.cloneNode(true));
                }
                // remove id and position attributes
                tspan3.removeAttributeNS(null, "id");
                tspan3.removeAttributeNS(null, "x");
                tspan3.removeAttributeNS(null, "y");
                tspan3.removeAttributeNS(null, "dx");
                tspan3.removeAttributeNS(null, "dy");               
            }


            // The pieces go after the child of element that contains the text, not inside a tspan.
            Node nextSibling = text.getNextSibling();
            if (!text.getParentNode().equals(element)) {
                nextSibling = text.getParentNode().getNextSibling();
            }
                        
            if (nextSibling != null) {
                if (tspan2 != null) {
                    // Both are inserted before the same sibling, so tspan2 still ends up ahead of
                    // tspan3.
                    element.insertBefore(tspan2, nextSibling);
                }
                if (tspan3 != null) {
                    element.insertBefore(tspan3, nextSibling);
                }
            } else {
                if (tspan2 != null) {
                    element.appendChild(tspan2);
                }
                if (tspan3 != null) {
                    element.appendChild(tspan3);
                }
            }

            // The text before the range stays in the original node. If that text is empty, the
            // node's containing child is removed.
            if (split1.length() > 0) {
                text.replaceData(0, text.getLength(), split1);
            } else {
                // text need to be removed
                removeEmptyNode(text);
            }
            
            // The next pass starts at this run's limit, whichever branch ran.
            remaining -= (runLimit - start);
            start = runLimit;
        }

        // check for possible node normalization
        normalizeNode(element);
        // cleanup the element
        cleanUpTextElement();
    }

    /**
     * Cleanup the element, remove any unnecessary tspan element. Tspan element can
     * be combined if they have same value.
     */
    private void cleanUpTextElement() {
        Node node = element.getFirstChild();
        Node sibling;
        sibling = null;

        // Adjacent children are compared in pairs. A merged node is removed and comparison
        // continues from its sibling, so a chain of matching tspans collapses into the last one.
        while (node != null) {
            sibling = node.getNextSibling();
            if (sibling == null) {
                node = null;
                break;
            }

            boolean same = true;

            if ((node instanceof SVGTSpanElement) && (sibling instanceof SVGTSpanElement)) {
                // check for all the property
                SVGTSpanElement tspan1 = (SVGTSpanElement) node;
                SVGTSpanElement tspan2 = (SVGTSpanElement) sibling;
                CSSStyleDeclaration cssStyle1 = tspan1.getStyle();
                CSSStyleDeclaration cssStyle2 = tspan2.getStyle();
                // Two tspans match only if their inline style declarations have the same
                // properties with equal values. Any other pair of children never matches.
                if (cssStyle1.getLength() != cssStyle2.getLength()) {
                    same = false;
                }

                if (same) {
                    for (int i=0; i<cssStyle1.getLength(); i++) {
                        String property = cssStyle1.item(i);
                        if (!cssStyle1.getPropertyValue(property).equals(cssStyle2.getPropertyValue(property))) {
                            same = false;
                            break;
                        }
                    }
                }                
            } else {
                same = false;
            }

            NamedNodeMap nodeMap1 = null;
            NamedNodeMap nodeMap2 = null;

            if (node instanceof Text) {
                nodeMap1 = node.getParentNode().getAttributes();
            } else {
                nodeMap1 = node.getAttributes();
            }
            
            if (sibling instanceof Text) {
                nodeMap2 = sibling.getParentNode().getAttributes();
            } else {
                nodeMap2 = sibling.getAttributes();
            }

            if (nodeMap1.getLength() != nodeMap2.getLength()) {
                same = false;
            }

            if (same) {
                for (int i=0; i<nodeMap1.getLength(); i++) {
                    Attr attr1 = (Attr) nodeMap1.item(i);
                    // The style attribute is skipped here because its properties were compared
                    // above.
                    if (attr1.getNodeName().equalsIgnoreCase("style")) {
                        continue;
                    }
                    Attr attr2 = (Attr) nodeMap2.getNamedItemNS(attr1.getNamespaceURI(), attr1.getNodeName());
                    if (attr2 == null) {
                        same = false;
                        break;
                    } else {
                        // check it's position
                        if (attr2.getNodeName().equalsIgnoreCase("dy") || attr2.getNodeName().equalsIgnoreCase("dx")) {
                            // A dx or dy on both tspans marks a new position, so such a pair is
                            // never merged.
                            same = false;
                            break;
                        }
                        
                        if (!attr1.getNodeValue().equals(attr2.getNodeValue())) {
                            same = false;
                            break;
                        }
                    }
                }
            }

            // merge into the next node
            if (same && ((node.getFirstChild() instanceof Text) && (sibling.getFirstChild() instanceof Text))) {
                // The merge happens only when both tspans start with a Text child.
                Text text1 = (Text) node.getFirstChild();
                Text text2 = (Text) sibling.getFirstChild();
                // The earlier text is put in front of the later text, so document order is kept.
                text2.insertData(0, text1.getData());
                Node parent = node.getParentNode();

                parent.removeChild(node);
            }
            
            node = sibling;            
        }
    }
}
