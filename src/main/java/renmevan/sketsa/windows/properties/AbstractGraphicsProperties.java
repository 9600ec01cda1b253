package renmevan.sketsa.windows.properties;

import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * Base of the panels of the properties window. The window gives each panel the canvas first and
 * then the selection; the panel reads the selected nodes and writes its edits to them.
 */
public abstract class AbstractGraphicsProperties extends JPanel implements GraphicsProperties {
    /** The canvas edited, or null. */
    protected VectorCanvas canvas;

    /** The selected DOM nodes; null until the first setSelectionList. */
    protected List selectionList;

    /**
     * Stores the canvas; the panel is refreshed by the following setSelectionList.
     * @param canvas the canvas, or null
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        // No refresh happens here; the panel refreshes on the next setSelectionList.
        this.canvas = canvas;
    }

    /**
     * Stores the selection and refreshes the panel from it.
     * @param selectionList the selected nodes; null is taken as an empty selection
     */
    public void setSelectionList(List selectionList) {
        // The shared empty list is immutable, so panels must not add to the selection list they
        // are given.
        this.selectionList = (selectionList == null) ? Collections.EMPTY_LIST : selectionList;
        refresh();
    }
}
