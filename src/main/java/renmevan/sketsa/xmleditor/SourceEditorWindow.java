/*
 * Wraps a SourceEditorPane in a dialog that restores and saves its bounds through the shared
 * SourceEditorOptions instance. Closing is handled by the window listener rather than by default:
 * if the pane reports unapplied edits, the user can apply, discard or cancel. The dialog hides and
 * disposes itself only when closing is confirmed, saving its bounds first.
 */
package renmevan.sketsa.xmleditor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.options.SourceEditorOptions;

import org.w3c.dom.svg.SVGDocument;

/**
 * 'SVG Source Editor' window for Sketsa
 * 
 */
public class SourceEditorWindow extends JDialog
{

    private static ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.xmleditor.SourceEditorWindow");
    private SourceEditorPane editorPane;
    
    public SourceEditorWindow(Frame owner, boolean modal)
    {
        super(owner, modal);
        
        // With the default close disabled, onWindowClosing alone decides whether the dialog goes
        // away.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        SourceEditorOptions opts = SourceEditorOptions.getInstance();
        Rectangle bounds = opts.getBounds();
        int x = bounds.x;
        int y = bounds.y;
        int width = bounds.width;
        int height = bounds.height;
        
        // A negative stored x or y is treated as having no saved position, so the dialog keeps the
        // saved size and is centred over its owner.
        if (x >= 0 && y >= 0)
        {
            this.setBounds(x, y, width, height);
        }
        else
        {
            this.setSize(width, height);
            this.setLocationRelativeTo(owner);
        }
                
        this.editorPane = new SourceEditorPane();
        
        contentPane.add(this.editorPane, BorderLayout.CENTER);
        
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                onWindowClosing(evt);
            }
        });
    }       

    public void setVectorCanvas(VectorCanvas canvas)
    {
        // Each call reloads the pane's text from the canvas and clears the pane's modified flag.
        this.editorPane.setVectorCanvas(canvas);
    }         

    private void saveSettings()
    {
        Rectangle rv = this.getBounds();
        SourceEditorOptions opts = SourceEditorOptions.getInstance();
        opts.setBounds(rv);
    }

    /**
     * With DEFAULT_OPTION and custom options, the returned index maps onto OK_OPTION (0, apply),
     * NO_OPTION (1, discard) and CANCEL_OPTION (2). Dismissing the prompt returns CLOSED_OPTION,
     * which is treated like cancel and keeps the window open.
     */
    private void onWindowClosing(WindowEvent e)
    {
        boolean close = true;
        if (this.editorPane.isModified())
        {
            Object[] options = { 
                bundle.getString("MSG_ConfirmSourceModified.ApplyOption.Text"), 
                bundle.getString("MSG_ConfirmSourceModified.DiscardOption.Text"), 
                bundle.getString("MSG_ConfirmSourceModified.CancelOption.Text") };

            int choice = JOptionPane.showOptionDialog(this, 
                bundle.getString("MSG_ConfirmSourceModified.Text"), 
                bundle.getString("MSG_ConfirmSourceModified.Title"), 
                JOptionPane.DEFAULT_OPTION, 
                JOptionPane.QUESTION_MESSAGE, 
                null, 
                options, 
                options[0]);

            if (choice == JOptionPane.OK_OPTION)
            {
                SVGDocument doc = this.editorPane.apply();
                if (doc == null)
                {
                    // A failed apply has already shown its error dialog, and the window stays open
                    // so the text can be corrected.
                    close = false;
                }
            }
            else if (choice == JOptionPane.NO_OPTION)
            {
                close = true;
            }
            else if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION)
            {
                close = false;
            }
        }
        if (close)
        {
            // Bounds are read while the dialog is still showing, before it is hidden and disposed.
            this.saveSettings();
            this.setVisible(false);
            this.editorPane = null;
            this.dispose();
        }
    }

}
