/*
 * Declares the contract for filter primitive panels: bind a canvas and an SVG element, then reload
 * the widgets from that element.
 */
package renmevan.sketsa.windows.defs.filter.primitive;

import renmevan.sketsa.canvas.VectorCanvas;

import org.w3c.dom.svg.SVGElement;

public interface FilterPrimitiveProperty {
    public void setSVGElement(VectorCanvas canvas, SVGElement element);
    public void refreshProperties();
}
