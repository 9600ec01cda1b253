/*
 * Holds state shared by selection tools: the default cursor plus move and resize tools, created
 * once in the constructor and returned by the getters.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;

/**
 * Base implementation of the SelectionTool
 */
public abstract class AbstractSelectionTool extends AbstractTool implements SelectionTool {
    protected Cursor cursor;
    protected MoveTool moveTool;
    protected ResizeTool resizeTool;

    /**
     * Subclasses can replace these protected values after super() runs.
     */
    public AbstractSelectionTool() {
        super();
        this.cursor = Cursor.getDefaultCursor();
        this.moveTool = new DefaultMoveTool();
        this.resizeTool = new DefaultResizeTool();
    }

    public Cursor getCursor() {
        return this.cursor;
    }

    public MoveTool getMoveTool() {
        return this.moveTool;
    }

    public ResizeTool getResizeTool() {
        return this.resizeTool;
    }

}
