/*
 * Toolbox action that wraps a ZoomOutTool, with its display name and icon path read from the
 * package resource bundle; the toolbox installs this tool on the active canvas when selected.
 */
package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.ZoomOutTool;

import org.openide.util.NbBundle;

public class ZoomOutToolAction extends AbstractToolAction {
    
    public ZoomOutToolAction() {
        tool = new ZoomOutTool();
    }
    
    /**
     * Get a descriptive name
     * @return the descriptive name
     */
    public String getName() {
        return NbBundle.getMessage(ZoomOutToolAction.class, "CTL_ZoomOutToolAction");
    }
    
    @Override
    protected String iconResource() {
        return NbBundle.getMessage(ZoomOutToolAction.class, "ICON_ZoomOutToolAction");
    }
    
}
