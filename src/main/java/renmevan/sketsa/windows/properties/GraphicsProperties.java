package renmevan.sketsa.windows.properties;

import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * Manipulate the element graphics styling
 */
public interface GraphicsProperties {
    
    /**
     * Set the canvas
     */
    public void setVectorCanvas(VectorCanvas canvas);
    
    /**
     * Refresh current selected document styling
     */
    public void refresh();
    
    /**
     * Sets the selected nodes; implementations here cast each item to a DOM Node.
     */
    public void setSelectionList(List selectionList);
}
