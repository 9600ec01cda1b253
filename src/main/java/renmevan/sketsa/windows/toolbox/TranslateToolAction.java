/*
 * Toolbox action that wraps a TranslateTool, with its display name and icon path read from the
 * package resource bundle; the toolbox installs this tool on the active canvas when its button is
 * selected.
 */
package renmevan.sketsa.windows.toolbox;

import renmevan.sketsa.canvas.tool.TranslateTool;

import org.openide.util.NbBundle;

public class TranslateToolAction extends AbstractToolAction {
    
    public TranslateToolAction() {
        tool = new TranslateTool();
    }
    
    /**
     * Get a descriptive name
     * @return the descriptive name
     */
    public String getName() {
        return NbBundle.getMessage(TranslateToolAction.class, "CTL_TranslateToolAction");
    }
    
    @Override
    protected String iconResource() {
        return NbBundle.getMessage(TranslateToolAction.class, "ICON_TranslateToolAction");
    }
    
}
