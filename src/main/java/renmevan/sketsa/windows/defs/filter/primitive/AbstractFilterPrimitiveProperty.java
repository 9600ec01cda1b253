package renmevan.sketsa.windows.defs.filter.primitive;

import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

/**
 * Base panel that holds the canvas and the filter primitive element being edited.
 */
public abstract class AbstractFilterPrimitiveProperty extends JPanel implements FilterPrimitiveProperty {

    protected SVGElement element;
    protected VectorCanvas canvas;

    @Override
    public void setSVGElement(VectorCanvas canvas, SVGElement element) {
        this.canvas = canvas;
        this.element = element;
        // The panel fields are reloaded from the new element straight away.
        refreshProperties();
    }

    @Deprecated
    public void refreshProperty() {
       refreshProperties();
    }
}
