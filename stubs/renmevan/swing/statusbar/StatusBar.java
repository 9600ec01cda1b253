// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.statusbar;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * A status bar of items side by side, in the order added; the last item takes the remaining
 * width.
 */
public class StatusBar extends JPanel {

    /**
     * Creates an empty status bar.
     */
    public StatusBar() {
        super(new GridBagLayout());
    }

    /**
     * Appends an item on the right.
     */
    public void addItem(StatusBarItem item) {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        int count = getComponentCount();
        if (count > 0) {
            // the former last item keeps its own width from now on
            ((GridBagLayout) getLayout()).setConstraints(getComponent(count - 1), c);
        }
        c.weightx = 1.0;
        add(item, c);
    }

    /**
     * Returns the item at the given position, counted from 0 in the order added.
     */
    public StatusBarItem getItem(int index) {
        return (StatusBarItem) getComponent(index);
    }
}
