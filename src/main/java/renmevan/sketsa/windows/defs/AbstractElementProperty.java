package renmevan.sketsa.windows.defs;

import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

/**
 * Base panel of the definition editors (gradients, patterns, markers and filters). It holds the
 * canvas whose undo manager records the edits and the definition element being edited.
 */
public abstract class AbstractElementProperty extends JPanel {

    /**
     * Null until setSVGElement is called.
     */
    protected SVGElement element;
    /**
     * May be null, as setVectorCanvas allows.
     */
    protected VectorCanvas canvas;

    /**
     * Sets the canvas that owns the edited document. It must be set before the element, because
     * some editors hand it on while they load the element.
     * @param canvas the canvas, or null
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Sets the element to be edited. Subclasses call this first and then reload their fields.
     * @param element the definition element
     */
    public void setSVGElement(SVGElement element) {
        // Only stores the element; loading the fields is left to subclasses.
        this.element = element;
    }

    /**
     * Reloads the fields from the element.
     */
    public abstract void refreshProperties();
}
