// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.util;

import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Builds actions and menus from a resource bundle. Each action's map key is the stem of its
 * bundle keys: {@code <stem>.Text} (name), {@code <stem>.Icon} (small icon, a resource path from
 * the class path root), {@code <stem>.ToolTip}, {@code <stem>.Accelerator} (a
 * {@link KeyStroke#getKeyStroke(String)} text such as {@code ctrl Z}) and {@code <stem>.Mnemonic}
 * (one character). Every key is optional.
 */
public final class MenuFactory {

    private MenuFactory() {
    }

    /**
     * Fills name, icon, tooltip, accelerator and mnemonic of the given actions from the bundle.
     * Other action values, such as the action command, stay as they are.
     */
    public static void configureActionMap(ResourceBundle bundle, Map<String, Action> actionMap) {
        for (Map.Entry<String, Action> entry : actionMap.entrySet()) {
            String stem = entry.getKey();
            Action action = entry.getValue();
            String value = getString(bundle, stem + ".Text");
            if (value != null) {
                action.putValue(Action.NAME, value);
            }
            value = getString(bundle, stem + ".ToolTip");
            if (value != null) {
                action.putValue(Action.SHORT_DESCRIPTION, value);
            }
            value = getString(bundle, stem + ".Accelerator");
            if (value != null) {
                action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(value));
            }
            value = getString(bundle, stem + ".Mnemonic");
            if (value != null && value.length() > 0) {
                action.putValue(Action.MNEMONIC_KEY, KeyEvent.getExtendedKeyCodeForChar(value.charAt(0)));
            }
            value = getString(bundle, stem + ".Icon");
            if (value != null) {
                URL url = MenuFactory.class.getClassLoader().getResource(value.startsWith("/") ? value.substring(1) : value);
                if (url != null) {
                    action.putValue(Action.SMALL_ICON, new ImageIcon(url));
                }
            }
        }
    }

    /**
     * Builds a popup menu from the bundle value of key: action map keys in display order,
     * separated by white space, with "-" for a separator. Unknown names are skipped; a missing
     * key gives an empty popup.
     */
    public static JPopupMenu createPopupMenu(ResourceBundle bundle, Map<String, Action> actionMap, String key) {
        JPopupMenu popup = new JPopupMenu();
        String list = getString(bundle, key);
        if (list != null) {
            for (String name : list.trim().split("\\s+")) {
                if (name.equals("-")) {
                    popup.addSeparator();
                } else if (actionMap.get(name) != null) {
                    popup.add(new JMenuItem(actionMap.get(name)));
                }
            }
        }
        return popup;
    }

    private static String getString(ResourceBundle bundle, String key) {
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }
}
