package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;

/**
 * A tool that selects elements. While it is the canvas selection's tool, a press inside the
 * selection box hands over to its move tool, and a press on a border handle to its resize tool.
 */
public interface SelectionTool extends Tool {
    /** Returns the cursor shown outside the selection box. @return the Cursor */
    public Cursor getCursor();

    /** Returns the tool that moves the selection. @return the MoveTool */
    public MoveTool getMoveTool();

    /** Returns the tool that resizes the selection. @return the ResizeTool */
    public ResizeTool getResizeTool();
}
