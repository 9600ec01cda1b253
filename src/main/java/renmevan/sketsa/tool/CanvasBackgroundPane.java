package renmevan.sketsa.tool;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.swing.button.ColorChooserButton;

import org.openide.util.NbBundle;

/**
 * Pane to choose the canvas background colour. The colour is view state, not part of the
 * document, so the change is not undoable.
 */
public class CanvasBackgroundPane extends JPanel {

    private ColorChooserButton colorButton = new ColorChooserButton();
    private VectorCanvas canvas;

    /** Creates new CanvasBackgroundPane */
    public CanvasBackgroundPane() {
        super(new FlowLayout(FlowLayout.LEADING, 12, 0));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel label = new JLabel(NbBundle.getMessage(CanvasBackgroundPane.class, "CTL_BackgroundColor.Text"));
        label.setLabelFor(colorButton);
        colorButton.setText(" ");
        colorButton.setPreferredSize(new Dimension(48, 24));
        add(label);
        add(colorButton);
    }

    /**
     * Set the canvas whose background is shown and edited
     * @param canvas the VectorCanvas
     */
    public void setVectorCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
        // Starts from the canvas's current colour, so OK without a change leaves the background as
        // it was.
        colorButton.setColor(canvas.getBackground());
    }

    /**
     * Returns the dialog title
     */
    public String getTitle() {
        return NbBundle.getMessage(CanvasBackgroundPane.class, "CTL_CanvasBackgroundTitle.Text");
    }

    /**
     * Applies the chosen colour to the canvas
     */
    public void updateVectorCanvas() {
        // setVectorCanvas must be called first; until then canvas is null. No undo edit is made,
        // since the colour is view state, not document content.
        canvas.setBackground(colorButton.getColor());
        canvas.repaint();
    }
}
