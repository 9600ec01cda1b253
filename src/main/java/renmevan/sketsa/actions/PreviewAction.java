/*
 * Handles the preview command by opening a new frame, titled from the bundle and the application
 * full name, that holds a PreviewPane fed with the result of DOMUtilities.copyDocument on the
 * active canvas's SVG document.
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

/**
 * Displays preview of the current document 
 *
 */
public class PreviewAction extends AbstractEditorAction {

    public PreviewAction() {
    }

    @Override
    public void performAction() {
        // With no active editor cookie there is no canvas to preview, so the action does nothing.
        if (editorCookie == null) return;

        VectorCanvas canvas = editorCookie.getVectorCanvas();
        // The preview frame takes the main window's icon.
        Image image = WindowManager.getDefault().getMainWindow().getIconImage();
        PreviewPane previewPane = new PreviewPane();
        JFrame frame = new JFrame(NbBundle.getMessage(PreviewAction.class, "CTL_PreviewTitle.Text") + " - "  + Application.getFullName());
        frame.setIconImage(image);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setLayout(new BorderLayout());
        frame.add("Center", previewPane);
        frame.setVisible(true);
        frame.pack();
        // Centering follows pack so the frame's packed size is used.
        WindowUtilities.centerWindow(frame);
        // The pane gets its document only after the frame is shown and placed.
        SVGDocument copyDoc = (SVGDocument)DOMUtilities.copyDocument(canvas.getSVGDocument());
        previewPane.setSVGDocument(copyDoc);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(PreviewAction.class, "CTL_PreviewAction");
    }

    @Override
    protected String iconResource() {
        return NbBundle.getMessage(PreviewAction.class, "ICON_PreviewAction");
    }  
}
