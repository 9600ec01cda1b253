/*
 * Reverts the document of the selected node through its RevertCookie and reports any failure in an
 * error dialog. As a cookie action, it is enabled only when exactly one active node provides a
 * RevertCookie. That is why performAction reads activatedNodes[0] directly. An out-of-memory error
 * gets a localized message, and other exceptions show their own message.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.Application;
import renmevan.sketsa.cookies.RevertCookie;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CookieAction;

public class RevertAction extends CookieAction {
    
    protected Class[] cookieClasses() {
        // The cookie type whose presence on the active node enables this action.
        return new Class[] {RevertCookie.class};
    }
    
    public void performAction(final Node[] activatedNodes) {
        final RevertCookie cookie = (RevertCookie)activatedNodes[0].getCookie(RevertCookie.class);
        // A null cookie ends the call without a dialog.
        if (cookie == null) return;
        
        try {
            cookie.revert();
        } catch (OutOfMemoryError ex) {
            String msg = Application.getMessage("MSG_OutOfMemoryError.Text");
            NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        } catch (Exception ex) {
            NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }
    }
    
    /**
     * the action is to be enabled when exactly one
     * node is active and it implements the cookies
     */
    protected int mode() {
        return CookieAction.MODE_EXACTLY_ONE;
    }
    
    public String getName() {
        return NbBundle.getMessage(RevertAction.class, "CTL_RevertAction");
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        // false keeps revert on the thread that invokes the action.
        return false;
    }
}
