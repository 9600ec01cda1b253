package renmevan.sketsa.canvas.tool;

/**
 * Marks the tool a SelectionTool uses to resize the selection by a drag on a border handle.
 */
public interface ResizeTool extends Tool {
}
