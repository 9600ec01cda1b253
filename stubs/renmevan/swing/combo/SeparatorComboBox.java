// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.combo;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A combo box whose "--" entries are drawn as separator lines and can't be chosen. They stay
 * model elements, so combo indexes keep matching the caller's lists.
 */
public class SeparatorComboBox extends JComboBox<Object> {

    /**
     * Creates an empty combo box.
     */
    public SeparatorComboBox() {
        final JPanel separator = new JPanel(new BorderLayout());
        separator.setOpaque(false);
        separator.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        separator.add(new JSeparator());
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                if (isSeparator(value)) {
                    return separator;
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
    }

    /**
     * Refuses a separator: the selection stays as it was and no event fires.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (!isSeparator(item)) {
            super.setSelectedItem(item);
        }
    }

    /**
     * A separator index moves on to the nearest real item in the direction of travel, so the
     * keyboard passes over it; with none there, the selection stays. -1 clears the selection.
     */
    @Override
    public void setSelectedIndex(int index) {
        if (isSeparator(getItemAt(index))) {
            int step = index < getSelectedIndex() ? -1 : 1;
            while (index >= 0 && index < getItemCount() && isSeparator(getItemAt(index))) {
                index += step;
            }
            if (index < 0 || index >= getItemCount()) {
                return;
            }
        }
        super.setSelectedIndex(index);
    }

    private static boolean isSeparator(Object item) {
        return item != null && "--".equals(item.toString());
    }
}
