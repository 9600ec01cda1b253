package renmevan.sketsa.xmleditor;

import javax.swing.JEditorPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Element;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import renmevan.swing.text.xml.XMLEditorKit;

/**
 * Text editor for the XML source. Its document is always an XMLDocument, which SourceEditorPane
 * searches, and it keeps its own undo history of the text edits.
 */
public class XMLTextEditor extends JEditorPane {

    private UndoManager undoManager = new UndoManager();
    /** Collects the remove and insert of setText into one undo step; null otherwise. */
    private CompoundEdit compoundEdit;

    /** Creates a new, empty XMLTextEditor */
    public XMLTextEditor() {
        // The kit installs a new XMLDocument and colours the XML; setText reads into that same
        // document, so it stays an XMLDocument.
        setEditorKit(new XMLEditorKit());
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            @Override
            public void undoableEditHappened(UndoableEditEvent evt) {
                // While setText runs, its remove and insert go into the one compound edit, so a
                // single undo brings back the whole old text.
                if (compoundEdit != null) {
                    compoundEdit.addEdit(evt.getEdit());
                } else {
                    undoManager.addEdit(evt.getEdit());
                }
            }
        });
    }

    /**
     * Replaces the whole text as one undoable edit. Loading text into an empty editor is not an
     * edit: it leaves nothing to undo.
     */
    @Override
    public void setText(String text) {
        // Read before super.setText, which changes the length.
        boolean loading = getDocument().getLength() == 0;
        compoundEdit = new CompoundEdit();
        try {
            super.setText(text);
        } finally {
            // In finally so a failing setText still closes the compound and resets it to null;
            // otherwise every later edit would keep going into it.
            compoundEdit.end();
            if (loading) {
                undoManager.discardAllEdits();
            } else {
                undoManager.addEdit(compoundEdit);
            }
            compoundEdit = null;
        }
    }

    /** Undoes the last text edit, if any. */
    public void undo() {
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    }

    /** Redoes the last undone text edit, if any. */
    public void redo() {
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    /**
     * Moves the caret to the start of a line.
     * @param line the 0-based line index; past the end goes to the last line
     */
    public void gotoLine(int line) {
        Element root = getDocument().getDefaultRootElement();
        int index = Math.max(0, Math.min(line, root.getElementCount() - 1));
        setCaretPosition(root.getElement(index).getStartOffset());
        requestFocusInWindow();
    }
}
