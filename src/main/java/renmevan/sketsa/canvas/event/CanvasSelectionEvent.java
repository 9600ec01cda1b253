package renmevan.sketsa.canvas.event;

import java.util.EventObject;
import java.util.List;

/**
 * Vector Canvas selection event
 *
 */
public class CanvasSelectionEvent extends EventObject {
    
    /** Holds list of selected nodes */
    private List selectionList;
    
    /**
     * Creates a new instance of CanvasSelectionEvent
     *
     */
    public CanvasSelectionEvent(Object source, List selectionList) {
        super(source);
        // The list is stored as passed, not copied, so later changes by the caller show through
        // this event.
        this.selectionList=  selectionList;
    }
    
    /**
     * Get selected nodes
     * @return a list of selection nodes
     */
    public List getSelectionList() {
        return this.selectionList;
    }
    
    /** 
     * Returns true if the selection is empty, false otherwise.
     * @return true if the selection is empty, false otherwise.
     */
    public boolean isEmpty() {
        // A null list given to the constructor makes this throw NullPointerException.
        return selectionList.isEmpty();
    }
}
