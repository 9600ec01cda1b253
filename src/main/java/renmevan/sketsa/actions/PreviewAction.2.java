/*
 * Opens a separate window that previews the active editor's SVG document. Without an editor cookie
 * it does nothing. Otherwise it builds a frame that takes the main window's icon and has a
 * localized title followed by the application's full name, and shows it centered. Once the frame
 * is visible, it gives the preview pane the document returned by DOMUtilities.copyDocument.
 */
package renmevan.sketsa.actions;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.JFrame;

import renmevan.sketsa.Application;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.tool.PreviewPane;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.swing.util.WindowUtilities;

import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;
import org.w3c.dom.svg.SVGDocument;

public class PreviewAction extends AbstractEditorAction {
    
    public void performAction() {
        if (editorCookie == null) return;
        VectorCanvas canvas = editorCookie.getVectorCanvas();
        
        
        Image image = WindowManager.getDefault().getMainWindow().getIconImage();
        
        PreviewPane previewPane = new PreviewPane();
        
        // The title joins the bundle text and Application.getFullName() with " - ".
        JFrame frame = new JFrame(NbBundle.getMessage(PreviewAction.class, "CTL_PreviewTitle.Text") + " - " +
        Application.getFullName());
        frame.setIconImage(image);
        // DISPOSE_ON_CLOSE releases each preview frame when it is closed; every run of the action
        // builds a new one.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        frame.add(BorderLayout.CENTER, previewPane);
        frame.setVisible(true);
        frame.pack();
        WindowUtilities.centerWindow(frame);
        
        // The pane gets the result of copyDocument, not the document object the canvas edits.
        SVGDocument copyDoc = (SVGDocument)DOMUtilities.copyDocument(canvas.getSVGDocument());
        previewPane.setSVGDocument(copyDoc);
    }
    
    
    public String getName() {
        return NbBundle.getMessage(PreviewAction.class, "CTL_PreviewAction");
    }
    
    protected String iconResource() {
        return NbBundle.getMessage(PreviewAction.class, "ICON_PreviewAction");
    }
}
