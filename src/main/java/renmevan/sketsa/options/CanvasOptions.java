package renmevan.sketsa.options;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Canvas settings, kept across restarts in the module preferences.
 */
public final class CanvasOptions {

    private static final CanvasOptions INSTANCE = new CanvasOptions();
    private static final String SELECTION_COLOR = "selectionColor";
    private final Preferences prefs = NbPreferences.forModule(CanvasOptions.class);

    private CanvasOptions() {
    }

    /**
     * Returns the shared instance.
     * @return the canvas options
     */
    public static CanvasOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the colour of the selection box and its handles.
     * @return the selection colour, opaque blue by default
     */
    public Color getSelectionColor() {
        // The stored int is read as 0xRRGGBB. The one-argument Color constructor ignores the top
        // byte, so the colour is always opaque whatever alpha bits are stored.
        return new Color(prefs.getInt(SELECTION_COLOR, 0x0000FF));
    }
}
