package renmevan.sketsa.cookies;

import org.openide.awt.UndoRedo;
import org.openide.nodes.Node;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.windows.canvas.CanvasTopComponent;

/**
 * Cookie of an SVG document that can be edited on a <code>VectorCanvas</code>.
 * Editor actions and tool windows find it in the global lookup.
 */
public interface SVGEditorCookie extends Node.Cookie {

    /**
     * Gets the canvas showing the document.
     * @return the canvas, or null if the editor is not opened yet
     */
    public VectorCanvas getVectorCanvas();

    /**
     * Gets the editor window.
     * @return the <code>CanvasTopComponent</code>, or null if not opened yet
     */
    public CanvasTopComponent getVectorCanvasTopComponent();

    /**
     * Gets the undo/redo stack of the document.
     * @return the undo/redo stack, or null if the editor is not opened
     */
    public UndoRedo getUndoRedo();

    /**
     * Checks whether the editor is opened.
     * @return true if the editor is opened
     */
    public boolean isOpened();

    /**
     * Gets the data object of the edited document.
     * @return the data object, or null if the editor is not opened yet
     */
    public SVGDataObject getSVGDataObject();
}
