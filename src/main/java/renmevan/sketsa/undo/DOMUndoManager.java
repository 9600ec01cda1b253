package renmevan.sketsa.undo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;
import org.w3c.dom.svg.SVGDocument;

/**
 * This class is used for DOM undo and redo
 */
public class DOMUndoManager extends UndoManager {
    /**
     * Records DOM mutations between start() and end() as one named compound edit, using lists of
     * its own instead of the UndoManager edit list.
     */
    protected EventListener domListener;
    protected SVGDocument document;
    protected EventListenerList listenerList;
    protected int limit;
    protected List<Entry> undoList;
    protected List<Entry> redoList;
    protected Entry currentEntry;
    /**
     * end is true outside a batch; while it is true, DOM mutations are ignored and currentEntry
     * may be null.
     */
    protected boolean end = true;
    /**
     * Set during undo() and redo() so that the mutations they cause are not recorded as new edits.
     */
    protected boolean inProgress = false;
    
    /** 
     * Constructs a DOMUndoManager with a default undo limit = 100
     */
    public DOMUndoManager() {
        this(100);
    }
   
    /** 
     * Constructs a DOMUndoManager with the specified limit
     *
     * @param limit the maximum number of edit to be used in the undo or redo list
     */       
    public DOMUndoManager(int limit) {
        super();
        listenerList = new EventListenerList();
        this.limit = limit;
        undoList = new ArrayList<Entry>(limit);
        redoList = new ArrayList<Entry>(limit);
        domListener = new EventListener() {
            public void handleEvent(org.w3c.dom.events.Event evt) {
                domNodeHandleEvent(evt);
            }
        };
    }
    
    /**
     * Adds an <code>UndoableEditListener</code>.
     * @param listener the new listener be added.
     */
    public void addUndoableEditListener(UndoableEditListener listener) {
        listenerList.add(UndoableEditListener.class, listener);
    }
    
    /**
     * Removes an <code>UndoableEditListener</code>
     *
     * @param listener the listener to remove, get ignored if it is not a member.
     */
    public void removeUndoableEditListener(UndoableEditListener listener) {
        listenerList.remove(UndoableEditListener.class, listener);
    }
    
    /** 
     * Fire the UndoableEditHappened event
     */
    protected void fireUndoableEditHappened() {
        
        Object list[] = listenerList.getListenerList();
        // Reads currentEntry, so it must be called before end() sets currentEntry to null.
        UndoableEditEvent event = new UndoableEditEvent(this, currentEntry.getCompoundEdit());
        
        // process the listeners last to first
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == UndoableEditListener.class) {
                ((UndoableEditListener) list[i+1]).undoableEditHappened(event);
            }
        }
    }
    
    /**
     * Returns the maximum number of edits.
     * @return The maximum number of edits
     */
    @Override
    public int getLimit() {
        return limit;
    }
        
    /**
     * Sets the maximum number of edit to be used in the undo or redo list 
     *
     * @param limit the maximum number of edit to be used in the list
     */    
    @Override
    public void setLimit(int limit) {
        this.limit = limit;
       
        // The oldest entries are at index 0; dropping them first keeps the most recent history,
        // and die() releases their edits.
        while (undoList.size() > limit) {
            Entry entry = undoList.remove(0);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.die();
        }
    }

    /**
     * Indicates the starting point of a batch of edits
     * Note: there is no nested start with this implementation
     *
     * @param name the name of the group to be used as presentation name
     */
    public void start(String name) {
        // A second start() before end() replaces the current entry and drops whatever it had
        // recorded.
        end = false;
        ExtendedCompoundEdit compoundEdit = new ExtendedCompoundEdit();
        currentEntry = new Entry(name, compoundEdit);
    }
    
    /**
     * Indicates the ending point of a batch of edits
     */
    @Override
    public void end() {
        // Calling end() without an open start() does nothing, so it is safe to call twice.
        if (end) {
            return;
        }
        end = true;
        
        ExtendedCompoundEdit compoundEdit = (ExtendedCompoundEdit) currentEntry.getCompoundEdit();
        compoundEdit.end();
        // A batch that recorded no mutation is not added to the undo list and no listeners are
        // told, but the redo list is still cleared below.
        if (compoundEdit.size() > 0) {
            undoList.add(currentEntry);
            // notify listeners
            fireUndoableEditHappened();
        }
        
        // Any finished batch makes the redo history stale, so the redo list is cleared.
        redoList.clear();
        currentEntry = null;
        
        // remove extra undo element
        while (undoList.size() > limit) {
            Entry entry = undoList.remove(0);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.die();
        }
    }
    
    /**
     * Cancel operation. The edits recorded from the last 
     * start to this current cancel are discarded from the undo history.
     */
    public void cancel() {
        // The DOM changes already made stay in the document; only their record is dropped.
        end = true;
        currentEntry = null;
    }
    
    /**
     * Clear the this undo and redo list 
     */
    @Override
    public void discardAllEdits() {
        // Edits removed here are not killed with die(), unlike the entries trimmed in setLimit()
        // and end().
        undoList.clear();
        redoList.clear();
        end = true;
        inProgress = false;
    }

    /**
     * Checks whether there is any undoable edit
     * @return true if there is any undoable edit
     */    
    @Override
    public boolean canUndo() {
        return !undoList.isEmpty();
    }
    
    /**
     * Checks whether there is any redoable edit
     * @return true if there is any redoable edit
     */
    @Override
    public boolean canRedo() {
        return !redoList.isEmpty();
    }
    
    /**
     * Undo the last edit
     *
     * @throws CannotUndoException if there is no edit to be undo
     */
    @Override
    public synchronized void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        inProgress = true;
        try {
            // The newest entry is at the end of the list; moving it to the redo list lets redo()
            // reverse it.
            Entry entry = undoList.remove(undoList.size() - 1);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.undo();
            redoList.add(entry);
        } finally {
            // The finally block clears the flag even if the undo throws, so later mutations are
            // still recorded.
            inProgress = false;
        }
    }
    
    /**
     * Redo the last cancelled edit
     *
     * @throws CannotRedoException if there is no edit to be redo
     */    
    
    @Override
    public synchronized void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        inProgress = true;
        try {
            Entry entry = redoList.remove(redoList.size() - 1);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.redo();
            undoList.add(entry);
        } finally {
            inProgress = false;
        }
    }
    
    /**
     * Sets the document
     * @param doc the document 
     */
    public void setSVGDocument(SVGDocument doc) {
        
        SVGDocument old = document;
                
        if (old != null) {
            // The listeners are attached to the document element, so the old root is detached
            // before switching; if the root element was replaced in the meantime, removal targets
            // the new node.
            removeDOMEventListener((EventTarget) old.getDocumentElement());
        }
        
        this.document = doc;
        
        if (document != null) {
            addDOMEventListener((EventTarget) document.getDocumentElement());
        }
    }
    

    /** 
     * Returns the presentation name for this UndoManager 
     *
     * @return a string to be used as the presentation name for 
     * undo/redo menu items
     */
    @Override
    public synchronized String getUndoOrRedoPresentationName() {
        // While a batch is open (end is false), the redo name is returned instead of the undo
        // name.
        if (end) {
            return getUndoPresentationName();
        } else {
            return getRedoPresentationName();
        }
    }
    
    /** 
     * Returns the presentation name for this UndoManager 
     *
     * @return a string to be used as the presentation name for 
     * undo menu items
     */
    @Override
    public synchronized String getUndoPresentationName() {
        if (canUndo()) {
            Entry entry = undoList.get(undoList.size() - 1);
            return entry.getName();
        }
        return "";
    }
    
    /** 
     * Returns the presentation name for this UndoManager 
     *
     * @return a string to be used as the presentation name for 
     * redo menu items
     */    
    @Override
    public synchronized String getRedoPresentationName() {
        if (canRedo()) {
            Entry entry = redoList.get(redoList.size() - 1);
            return entry.getName();
        }
        return "";
    }
    
    /**
     * Adds the DOM Event Listener
     */
    private void addDOMEventListener(EventTarget et) {
        // Capture is false, so the listener sees mutations on the root and events that bubble up
        // from its subtree.
        et.addEventListener("DOMAttrModified", domListener, false);
        et.addEventListener("DOMNodeInserted", domListener, false);
        et.addEventListener("DOMNodeRemoved", domListener, false);
        et.addEventListener("DOMCharacterDataModified", domListener, false);
    }
    
    /**
     * Removes the DOM Event Listener
     */    
    private void removeDOMEventListener(EventTarget et) {
        et.removeEventListener("DOMAttrModified", domListener, false);
        et.removeEventListener("DOMNodeInserted", domListener, false);
        et.removeEventListener("DOMNodeRemoved", domListener, false);
        et.removeEventListener("DOMCharacterDataModified", domListener, false);
    }
    
    /**
     * Called when a listened-to DOMNode event occurs.
     * <p> Assumed that the event to be handle is the event targeted to a node
     * within subtree rooted at the root of the attached SVGDocument.
     *
     * @param evt The event type to be handle.
     */
    private void domNodeHandleEvent(Event evt) {
        
        // Mutations outside start()/end(), or those caused by undo and redo themselves, are not
        // recorded.
        if (end) {
            return;
        }
        
        if (inProgress) {
            return;
        }
        
        MutationEvent me = (MutationEvent) evt;
        EventTarget et = me.getTarget();
        DOMUndoableEdit edit = new DOMUndoableEdit(me.getType(), (Node) et, me.getRelatedNode(), 
                me.getPrevValue(), me.getNewValue(), me.getAttrName(), me.getAttrChange());
       
        // currentEntry is not null here, because end is false only after start().
        CompoundEdit compoundEdit = currentEntry.getCompoundEdit();
        compoundEdit.addEdit(edit);
    }  

    /**
     * Entry for the undo list stored name and CompoundEdit
     */
    private class Entry {
        private String name;
        private CompoundEdit edit;
        
        public Entry(String name, CompoundEdit edit) {
            this.name = name;
            this.edit = edit;
        }
        
        /**
         * Gets the name
         * @return the name of the edit
         */
        public String getName() {
            return name;
        }
        
        /**
         * Gets the CompoundEdit
         * @return the CompoundEdit
         */
        public CompoundEdit getCompoundEdit() {
            return edit;
        }
    }

    /** 
     * ExtendedCompoundEdit that provide access to the size
     */
    private class ExtendedCompoundEdit extends CompoundEdit {
        
        /**
         * Returns the size of the compound edit
         * @return the total compound edit
         */
        public int size() {
            // edits is the protected vector of child edits in CompoundEdit.
            return edits.size();
        }
    }
}
