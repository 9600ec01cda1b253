// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.button;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A toggle button standing for one of several alternative items held in its popup menu. Callers
 * fill the popup; the button shows the current item's icon, its text as tooltip, and
 * {@link #getAction()} returns the current item's action. Press and hold, or a right click, opens
 * the popup below the button; picking an item makes it current and selects the button.
 */
public class ComboToggleButton extends JToggleButton {

    private final JPopupMenu popupMenu = new JPopupMenu();
    /** The current item, or null while the popup is empty. */
    private JMenuItem current;
    private final Timer holdTimer;

    /**
     * Creates a button with an empty popup.
     */
    public ComboToggleButton() {
        final ItemListener itemSelectHandler = new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    setCurrent((JMenuItem) evt.getSource());
                }
            }
        };
        final ActionListener itemPickHandler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setCurrent((JMenuItem) evt.getSource());
                setSelected(true);
            }
        };
        popupMenu.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(ContainerEvent evt) {
                if (evt.getChild() instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem) evt.getChild();
                    item.addItemListener(itemSelectHandler);
                    item.addActionListener(itemPickHandler);
                    if (current == null || item.isSelected()) {
                        setCurrent(item);
                    }
                }
            }
        });
        holdTimer = new Timer(350, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (getModel().isPressed()) {
                    showPopup();
                }
            }
        });
        holdTimer.setRepeats(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                if (!isEnabled()) {
                    return;
                }
                if (SwingUtilities.isRightMouseButton(evt)) {
                    showPopup();
                } else {
                    holdTimer.restart();
                }
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                holdTimer.stop();
            }
        });
        // a plain click also runs the current item, as choosing it from the popup would
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (current != null) {
                    current.doClick(0);
                }
            }
        });
    }

    /**
     * Returns the popup of alternative items, the same instance for the button's whole life.
     */
    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Returns the action of the current popup item.
     */
    @Override
    public Action getAction() {
        return current != null ? current.getAction() : super.getAction();
    }

    private void setCurrent(JMenuItem item) {
        current = item;
        setIcon(item.getIcon());
        setToolTipText(item.getText());
    }

    /** Shows the popup below the button and cancels the click in progress. */
    private void showPopup() {
        if (popupMenu.getComponentCount() == 0) {
            return;
        }
        getModel().setArmed(false);
        getModel().setPressed(false);
        popupMenu.show(this, 0, getHeight());
    }

    /**
     * Adds a small triangle in the lower right corner as the popup mark.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();
        g.setColor(getForeground());
        g.fillPolygon(new int[] {w - 2, w - 2, w - 6}, new int[] {h - 6, h - 2, h - 2}, 3);
    }
}
