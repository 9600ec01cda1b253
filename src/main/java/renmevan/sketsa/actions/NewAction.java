/*
 * Creates a new SVG document from values entered in a modal dialog and opens it in an editor
 * backed by an in-memory file. performAction shows the dialog until the input validates and
 * builds, or until the user picks any option other than OK. A built document then gets a numbered
 * name and a file in a fresh memory file system. It is handed to that file's data object, which is
 * opened through its open cookie. Failures at either stage are shown in an error dialog.
 */
package renmevan.sketsa.actions;

import renmevan.sketsa.loaders.SVGDataObject;
import renmevan.sketsa.tool.NewDocumentPane;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SVGOMDocument;
import org.w3c.dom.svg.SVGDocument;

public final class NewAction extends CallableSystemAction {

    /**
     * Static, so numbering runs across every use of the action in this JVM: the first created
     * document gets 1, the next 2. A cancelled dialog doesn't consume a number.
     */
    private static int counter = 1;
    
    public void performAction() {
        SVGDocument doc = null;
        NewDocumentPane newDocPane = new NewDocumentPane();
        DialogDescriptor dialogDesc = new DialogDescriptor(newDocPane, newDocPane.getTitle());
        dialogDesc.setModal(true);
        DialogDisplayer dialogDisplayer = DialogDisplayer.getDefault();
        boolean valid = false;
        // The same descriptor and pane are shown again after an error; only OK followed by
        // success, or a non-OK choice, ends the loop.
        while (!valid) {
            Object choice = dialogDisplayer.notify(dialogDesc);
            if (choice.equals(DialogDescriptor.OK_OPTION)) {
                try {
                    // validateValue throws on bad input, so createSVGDocument is reached only with
                    // values that passed validation.
                    newDocPane.validateValue();
                    doc = newDocPane.createSVGDocument();
                    // the rendering properties are written through a CSS engine, which a bridge
                    // context lends the document; the canvas makes its own afterwards
                    BridgeContext ctx = new BridgeContext(new UserAgentAdapter());
                    new GVTBuilder().build(ctx, doc);
                    newDocPane.updateSVGProperties(doc);
                    ctx.dispose();
                    ((SVGOMDocument) doc).setCSSEngine(null);
                    valid = true;
                } catch (Exception ex) {
                    // ask user to reenter value
                    NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
                    // The exception's message is shown, then the loop reopens the dialog for
                    // another try.
                    DialogDisplayer.getDefault().notify(nd);
                }
            } else {
                valid = true;
            }
        }
        
        // doc is still null when no OK attempt got as far as createSVGDocument, e.g. Cancel on the
        // first showing.
        if (doc == null) {
            return; // cancel
        }
        // The current counter value fills the bundle message's argument, then the counter is
        // incremented.
        String name = NbBundle.getMessage(NewAction.class, "MSG_NewDocumentName.Text", new Object[] {new Integer(counter++)});
        
        try {
            // A new memory file system per document means the generated name never meets an
            // earlier file and nothing is written to disk.
            FileSystem fs = FileUtil.createMemoryFileSystem();
            FileObject fob = fs.getRoot().createData(name, "svg");
            DataObject data = DataObject.find(fob);
            ((SVGDataObject)data).setSVGDocument(doc);
            OpenCookie cookie = (OpenCookie)data.getCookie(OpenCookie.class);
            cookie.open();
        } catch (Exception ex) {
            NotifyDescriptor nd = new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        }
    }
    
    public String getName() {
        return NbBundle.getMessage(NewAction.class, "CTL_NewAction");
    }
    
    protected String iconResource() {
        return NbBundle.getMessage(NewAction.class, "ICON_NewAction");
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        // false makes performAction run synchronously on the thread that invokes the action.
        return false;
    }
}
