package renmevan.sketsa.canvas.tool;

/**
 * Marks the tool a SelectionTool uses to move the selection by a drag inside its box.
 */
public interface MoveTool extends Tool {
}
