package renmevan.sketsa.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.MutationEvent;

/**
 * One DOM mutation, as reported by a DOM <code>MutationEvent</code>, that can be undone and redone.
 */
public class DOMUndoableEdit extends AbstractUndoableEdit {

    protected String type;
    protected Node target;
    protected Node relatedNode;
    protected String prevValue;
    protected String newValue;
    protected String attrName;
    protected short attrChange;
    /**
     * The sibling following the target when the edit was made; recorded at once, because
     * DOMNodeRemoved fires before the node is detached.
     */
    protected Node nextSibling;

    /**
     * Creates an edit from the fields of a DOM mutation event.
     * @param type the event type, e.g. "DOMAttrModified"
     * @param target the event target
     * @param relatedNode the related node: the parent for insertions and removals, the Attr for
     *        attribute changes
     * @param prevValue the previous value
     * @param newValue the new value
     * @param attrName the attribute name
     * @param attrChange one of the MutationEvent attribute change constants
     */
    public DOMUndoableEdit(String type, Node target, Node relatedNode, String prevValue,
            String newValue, String attrName, short attrChange) {
        this.type = type;
        this.target = target;
        this.relatedNode = relatedNode;
        this.prevValue = prevValue;
        this.newValue = newValue;
        this.attrName = attrName;
        this.attrChange = attrChange;
        this.nextSibling = target.getNextSibling();
    }

    /**
     * Reverses the mutation.
     */
    @Override
    public void undo() throws CannotUndoException {
        // super.undo checks and flips the undo state. It throws CannotUndoException before any DOM
        // change when undo is not allowed.
        super.undo();
        if ("DOMAttrModified".equals(type)) {
            // An added attribute is removed; a modified or removed one gets its previous value
            // back.
            if (attrChange == MutationEvent.ADDITION) {
                removeAttribute();
            } else {
                setAttribute(prevValue);
            }
        } else if ("DOMNodeInserted".equals(type)) {
            // For insertions relatedNode is the parent, so undo detaches the node from it.
            relatedNode.removeChild(target);
        } else if ("DOMNodeRemoved".equals(type)) {
            insert();
        } else if ("DOMCharacterDataModified".equals(type)) {
            // Restores the previous character data of the text node.
            target.setNodeValue(prevValue);
        }
    }

    /**
     * Replays the mutation.
     */
    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        if ("DOMAttrModified".equals(type)) {
            // The mirror of undo: a removal is done again by removing, an addition or change by
            // setting newValue.
            if (attrChange == MutationEvent.REMOVAL) {
                removeAttribute();
            } else {
                setAttribute(newValue);
            }
        } else if ("DOMNodeInserted".equals(type)) {
            insert();
        } else if ("DOMNodeRemoved".equals(type)) {
            relatedNode.removeChild(target);
        } else if ("DOMCharacterDataModified".equals(type)) {
            target.setNodeValue(newValue);
        }
    }

    /**
     * Returns the event type as presentation name.
     */
    @Override
    public String getPresentationName() {
        return type;
    }

    /** Inserts the target back under its parent, before the recorded sibling if still there. */
    private void insert() {
        // If the recorded sibling has since moved to another parent or been removed, the node is
        // appended, so its position can differ from before.
        if (nextSibling != null && nextSibling.getParentNode() == relatedNode) {
            relatedNode.insertBefore(target, nextSibling);
        } else {
            relatedNode.appendChild(target);
        }
    }

    /** Sets the attribute, in the namespace of the related Attr. */
    private void setAttribute(String value) {
        Element elt = (Element) target;
        // A namespace-aware Attr has a local name. The qualified node name is passed so a prefix
        // such as xlink: is restored. A DOM Level 1 Attr has no local name and is set by name
        // alone.
        if (relatedNode != null && relatedNode.getLocalName() != null) {
            elt.setAttributeNS(relatedNode.getNamespaceURI(), relatedNode.getNodeName(), value);
        } else {
            elt.setAttribute(attrName, value);
        }
    }

    /** Removes the attribute, in the namespace of the related Attr. */
    private void removeAttribute() {
        Element elt = (Element) target;
        if (relatedNode != null && relatedNode.getLocalName() != null) {
            // removeAttributeNS takes the local name, not the qualified name used in setAttribute.
            elt.removeAttributeNS(relatedNode.getNamespaceURI(), relatedNode.getLocalName());
        } else {
            elt.removeAttribute(attrName);
        }
    }
}
