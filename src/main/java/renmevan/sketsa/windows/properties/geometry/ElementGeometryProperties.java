package renmevan.sketsa.windows.properties.geometry;

import java.util.ResourceBundle;

import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

/**
 * Base of the element specific geometry panels shown by GeometryProperties, one panel per element
 * name. GeometryProperties hands each panel the canvas and the single selected element, then calls
 * refreshProperties; the panel writes its fields back to the element itself.
 */
public abstract class ElementGeometryProperties extends JPanel {
    /** Messages shared by all geometry panels. */
    protected static ResourceBundle bundle = ResourceBundle.getBundle(
            "renmevan.sketsa.windows.properties.geometry.ElementGeometryProperties");

    /** The element edited, or null when none is selected. */
    protected SVGElement element;

    /** The canvas owning the element, or null. */
    protected VectorCanvas canvas;

    /**
     * Sets the canvas whose undo manager records the edits.
     * @param canvas the canvas, or null
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        // Only stored; the canvas's undo manager is used later, when fields are written.
        this.canvas = canvas;
    }

    /**
     * Sets the element to edit. It only stores it; the owner calls refreshProperties afterwards.
     * @param element the element, or null to clear
     */
    public void setSVGElement(SVGElement element) {
        // Nothing reloads here. While the element is null, refreshProperties and writes do
        // nothing.
        this.element = element;
    }

    /**
     * Reloads the fields from the element; does nothing without an element or while editing.
     */
    public abstract void refreshProperties();
}
