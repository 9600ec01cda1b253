package renmevan.sketsa.options;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Settings of the source editor window, kept across restarts in the module preferences.
 */
public final class SourceEditorOptions {

    private static final SourceEditorOptions INSTANCE = new SourceEditorOptions();
    private final Preferences prefs = NbPreferences.forModule(SourceEditorOptions.class);

    private SourceEditorOptions() {
    }

    /**
     * Returns the shared instance.
     * @return the source editor options
     */
    public static SourceEditorOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the stored window bounds, never null. A negative x or y means that no position is
     * stored; by default the bounds are (-1, -1, 640, 480).
     * @return a new rectangle with the window bounds
     */
    public Rectangle getBounds() {
        // Each key falls back on its own, so partly stored bounds mix saved and default values.
        return new Rectangle(prefs.getInt("x", -1), prefs.getInt("y", -1),
                prefs.getInt("width", 640), prefs.getInt("height", 480));
    }

    /**
     * Stores the window bounds.
     * @param r the bounds
     */
    public void setBounds(Rectangle r) {
        // Only a negative x or y marks "no position". The width and height are stored as given.
        prefs.putInt("x", r.x);
        prefs.putInt("y", r.y);
        prefs.putInt("width", r.width);
        prefs.putInt("height", r.height);
    }
}
