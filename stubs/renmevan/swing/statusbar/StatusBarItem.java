// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.statusbar;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * One field of a {@link StatusBar}: a label of fixed width and one text line high, with a thin
 * lowered border, whatever its text (even empty or null).
 */
public class StatusBarItem extends JLabel {

    private final int width;

    /**
     * Creates an item.
     *
     * @param text the initial text
     * @param width the width in pixels
     * @param align the horizontal text alignment, a SwingConstants value (0 centre, 2 left)
     */
    public StatusBarItem(String text, int width, int align) {
        super(text, align);
        this.width = width;
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(0, 3, 0, 3)));
    }

    @Override
    public Dimension getPreferredSize() {
        Insets in = getInsets();
        return new Dimension(width, getFontMetrics(getFont()).getHeight() + in.top + in.bottom);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
