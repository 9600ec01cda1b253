package renmevan.sketsa.actions;

import renmevan.sketsa.windows.defs.DefsTopComponent;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

/**
 * Opens the defs window. Unlike the editor actions, it does not depend on an SVGEditorCookie.
 */
public class DefsTopComponentAction extends CallableSystemAction {

    /**
     * Perform the action
     */
    @Override
    public void performAction() {
        TopComponent tc = DefsTopComponent.findInstance();
        // The window is opened before requestActive, because a window that is not open cannot
        // become active.
        tc.open();
        tc.requestActive();
    }
    
    /**
     * Returns the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(DefsTopComponentAction.class, "CTL_DefsTopComponentAction");
    }
    
    /**
     * Returns the help context.
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Determine if the action should perform under EDT or not.
     * We set to false. All action that do not require EDT
     * should override this method otherwise will be executed
     * in EDT.
     */
    @Override
    protected boolean asynchronous() {
        // False makes performAction run on the calling thread rather than a background one. This
        // keeps the window calls on the thread that invoked the action.
        return false;
    }
}
