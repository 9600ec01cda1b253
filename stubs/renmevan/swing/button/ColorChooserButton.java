// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.button;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;

import org.openide.util.NbBundle;

/**
 * A button that shows its colour as a swatch. A click opens a modal colour chooser that starts at
 * the current colour; an OK pick stores the colour and then notifies the action listeners, so they
 * read the new colour with {@link #getColor()}. Cancel changes nothing and notifies nobody.
 */
public class ColorChooserButton extends JButton {

    /** The current colour; null means no colour. */
    private Color color;

    /**
     * Creates a button with no colour.
     */
    public ColorChooserButton() {
        super(" ");
    }

    /**
     * Sets the colour shown, null for none. Notifies no listener.
     */
    public void setColor(Color color) {
        this.color = color;
        repaint();
    }

    /**
     * Returns the current colour, or null.
     */
    public Color getColor() {
        return color;
    }

    /**
     * Shows the chooser before any listener runs; only an OK pick reaches the listeners.
     */
    @Override
    protected void fireActionPerformed(ActionEvent evt) {
        Color newColor = JColorChooser.showDialog(this,
                NbBundle.getMessage(ColorChooserButton.class, "CTL_ChooseColor"), color);
        if (newColor == null) {
            return;
        }
        setColor(newColor);
        super.fireActionPerformed(evt);
    }

    /**
     * Paints the swatch over the inner area; no colour shows a crossed-out box.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right - 1;
        int h = getHeight() - in.top - in.bottom - 1;
        if (color != null) {
            g.setColor(color);
            g.fillRect(in.left, in.top, w, h);
        } else {
            g.setColor(Color.RED);
            g.drawLine(in.left, in.top + h, in.left + w, in.top);
        }
        g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
        g.drawRect(in.left, in.top, w, h);
    }
}
