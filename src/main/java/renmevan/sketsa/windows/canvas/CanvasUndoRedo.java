package renmevan.sketsa.windows.canvas;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import renmevan.sketsa.canvas.VectorCanvas;

import org.openide.awt.UndoRedo;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;

/**
 * The platform UndoRedo of a canvas window: Undo and Redo act on the edits
 * recorded by the canvas's DOMUndoManager, and the platform actions follow
 * its state through change events.
 */
public class CanvasUndoRedo implements UndoRedo {

    private VectorCanvas canvas;
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Creates the UndoRedo of a canvas; the canvas may get its document later.
     * @param canvas the VectorCanvas
     */
    public CanvasUndoRedo(VectorCanvas canvas) {
        this.canvas = canvas;
        canvas.getUndoManager().addUndoableEditListener(new UndoableEditListener() {

            public void undoableEditHappened(UndoableEditEvent evt) {
                // the undo manager clears its redo list only after telling
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        fireStateChanged();
                    }
                });
            }
        });
        // a new document discards the history
        canvas.addPropertyChangeListener("document", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Fired at once, unlike edit events, so the actions reflect the new document.
                fireStateChanged();
            }
        });
    }

    /**
     * Returns whether there is an edit to undo.
     */
    public boolean canUndo() {
        return canvas.getUndoManager().canUndo();
    }

    /**
     * Returns whether there is an edit to redo.
     */
    public boolean canRedo() {
        return canvas.getUndoManager().canRedo();
    }

    /**
     * Undoes the last edit and updates the canvas.
     */
    public void undo() throws CannotUndoException {
        // The finally brings selection and canvas in line and tells listeners even when undo
        // throws; the exception still propagates.
        try {
            canvas.getUndoManager().undo();
        } finally {
            updateCanvas();
        }
    }

    /**
     * Redoes the last undone edit and updates the canvas.
     */
    public void redo() throws CannotRedoException {
        try {
            canvas.getUndoManager().redo();
        } finally {
            updateCanvas();
        }
    }

    /**
     * Returns the name of the edit to undo, or "".
     */
    public String getUndoPresentationName() {
        return canvas.getUndoManager().getUndoPresentationName();
    }

    /**
     * Returns the name of the edit to redo, or "".
     */
    public String getRedoPresentationName() {
        return canvas.getUndoManager().getRedoPresentationName();
    }

    /**
     * Adds a listener told when undo or redo may have changed.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a change listener.
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Drops from the selection the elements no longer in the document,
     * refreshes the canvas and tells the listeners.
     */
    private void updateCanvas() {
        List<SVGElement> list = canvas.getCanvasSelection().getSelectionList();
        List<SVGElement> kept = new ArrayList<SVGElement>();
        for (SVGElement elt : list) {
            // Climbs to the topmost ancestor. An element taken out by the undo ends at a detached
            // subtree root, not at the document.
            Node n = elt;
            while (n.getParentNode() != null) {
                n = n.getParentNode();
            }
            if (n == canvas.getSVGDocument()) {
                kept.add(elt);
            }
        }
        // The selection is replaced only when an element was dropped.
        if (kept.size() != list.size()) {
            canvas.getCanvasSelection().setSelectionList(kept);
        }
        canvas.refresh();
        fireStateChanged();
    }

    private void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent event = new ChangeEvent(this);
        // EventListenerList holds class/listener pairs; walking from the end notifies the last
        // added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(event);
            }
        }
    }
}
