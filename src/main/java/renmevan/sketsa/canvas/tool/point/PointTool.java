package renmevan.sketsa.canvas.tool.point;

import renmevan.sketsa.canvas.tool.Tool;

/**
 * A tool that edits the points of the selected shapes through the shared PointToolModel.
 */
public interface PointTool extends Tool {
    /**
     * Returns the model holding the editable points of the selection.
     * @return the PointToolModel
     */
    public PointToolModel getModel();
}
