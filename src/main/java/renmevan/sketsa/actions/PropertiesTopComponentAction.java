/*
 * Brings the properties window forward: it gets the window from
 * PropertiesTopComponent.findInstance, opens it and then asks for it to become the active
 * component.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.windows.properties.PropertiesTopComponent;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

/**
 * Action which shows PropertiesTopComponent component.
 */
public class PropertiesTopComponentAction extends CallableSystemAction {
    
    public void performAction() {
        TopComponent tc = PropertiesTopComponent.findInstance();
        // open comes before requestActive, since activation applies to an opened window.
        tc.open();
        tc.requestActive();
    }
    
    public String getName() {
        return NbBundle.getMessage(PropertiesTopComponentAction.class, "CTL_PropertiesTopComponentAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        // false runs the action synchronously on the invoking thread.
        return false;
    }
}
