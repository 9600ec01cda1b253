/*
 * Menu action that opens the toolbox window: performAction gets the window from findInstance,
 * opens it and makes it active, and getName reads its label from the resource bundle.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.windows.toolbox.ToolboxTopComponent;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public class ToolboxTopComponentAction extends CallableSystemAction {
    
    public void performAction() {
        TopComponent tc = ToolboxTopComponent.findInstance();
        tc.open();
        tc.requestActive();
    }
    
    public String getName() {
        return NbBundle.getMessage(ToolboxTopComponentAction.class, "CTL_ToolboxTopComponentAction");
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Returning false keeps performAction off a background thread, so the window calls run on the
     * caller's thread.
     */
    protected boolean asynchronous() {
        return false;
    }
    
}
