/*
 * Toolbox action that wraps a ZoomInTool, with its display name and icon path read from the
 * package resource bundle; the toolbox installs this tool on the active canvas when selected.
 */
package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.ZoomInTool;

import org.openide.util.NbBundle;

public class ZoomInToolAction extends AbstractToolAction {
    
    public ZoomInToolAction() {
        tool = new ZoomInTool();
    }
    
    /**
     * Get a descriptive name
     * @return the descriptive name
     */
    public String getName() {
        return NbBundle.getMessage(ZoomInToolAction.class, "CTL_ZoomInToolAction");
    }
    
    @Override
    protected String iconResource() {
        return NbBundle.getMessage(ZoomInToolAction.class, "ICON_ZoomInToolAction");
    }
    
}
