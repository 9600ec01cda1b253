/*
 * Lets the user pick an SVG file from disk and opens it through the NetBeans data object system.
 * The shared chooser from IOUtilities is limited to files with an SVG filter. On approval, the
 * chosen file is recorded as the user directory, resolved to a data object, and opened through its
 * open cookie. Out-of-memory during opening gets a localized message, and any other exception
 * shows its own message.
 */
package renmevan.sketsa.actions;

import java.io.File;

import javax.swing.JFileChooser;

import renmevan.sketsa.Application;
import renmevan.sketsa.io.SVGFileFilter;
import renmevan.sketsa.util.IOUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

public final class OpenAction extends CallableSystemAction {
    
    public void performAction() {
        SVGFileFilter filter = new SVGFileFilter();
        JFileChooser fc = IOUtilities.getFileChooser();
        fc.setFileFilter(filter);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int choice = fc.showOpenDialog(WindowManager.getDefault().getMainWindow());
        // Any result other than approval, such as Cancel, returns without recording a directory or
        // opening anything.
        if (choice != JFileChooser.APPROVE_OPTION) { return; }
        File file = fc.getSelectedFile();
        
        // Recorded before opening, so it is saved even when opening then fails.
        IOUtilities.setUserDir(file); // save user dir
        
        try {
            DataObject data = DataObject.find(FileUtil.toFileObject(file));
            OpenCookie cookie = (OpenCookie)data.getCookie(OpenCookie.class);
            cookie.open();
        } catch (OutOfMemoryError ex) {
            String msg = Application.getMessage("MSG_OutOfMemoryError.Text");
            NotifyDescriptor nd = new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        } catch (Exception ex) {
            NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(OpenAction.class, "CTL_OpenAction");
    }
    
    protected String iconResource() {
        return NbBundle.getMessage(OpenAction.class, "ICON_OpenAction");
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        // false means the file chooser and open run synchronously on the invoking thread.
        return false;
    }
}
