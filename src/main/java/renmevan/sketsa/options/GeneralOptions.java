package renmevan.sketsa.options;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * General settings, kept across restarts in the module preferences.
 */
public final class GeneralOptions {

    private static final GeneralOptions INSTANCE = new GeneralOptions();
    private final Preferences prefs = NbPreferences.forModule(GeneralOptions.class);

    private GeneralOptions() {
    }

    /**
     * Returns the shared instance.
     * @return the general options
     */
    public static GeneralOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the default width of a new document.
     * @return the width in pixels, 640 by default
     */
    public float getDefaultSVGWidth() {
        // Preferences.getFloat also returns the default when the stored text is not a valid float.
        return prefs.getFloat("defaultSVGWidth", 640f);
    }

    /**
     * Returns the default height of a new document.
     * @return the height in pixels, 480 by default
     */
    public float getDefaultSVGHeight() {
        return prefs.getFloat("defaultSVGHeight", 480f);
    }
}
