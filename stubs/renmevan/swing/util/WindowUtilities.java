// Small replacement for an unavailable component library, written from its callers.
package renmevan.swing.util;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Window helpers.
 */
public final class WindowUtilities {

    private WindowUtilities() {
    }

    /**
     * Centres the window, at its current size, in the usable area of its screen (without task
     * bars); a window larger than that area goes to its top left corner.
     */
    public static void centerWindow(Window window) {
        GraphicsConfiguration gc = window.getGraphicsConfiguration();
        Rectangle area = gc.getBounds();
        Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        int width = area.width - in.left - in.right;
        int height = area.height - in.top - in.bottom;
        window.setLocation(area.x + in.left + Math.max(0, (width - window.getWidth()) / 2),
                area.y + in.top + Math.max(0, (height - window.getHeight()) / 2));
    }
}
