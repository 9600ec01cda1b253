package renmevan.sketsa.options;

import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Settings for the SVG code written by the program, kept across restarts in the module
 * preferences.
 */
public final class CodeFormatOptions {

    private static final CodeFormatOptions INSTANCE = new CodeFormatOptions();
    private final Preferences prefs = NbPreferences.forModule(CodeFormatOptions.class);

    private CodeFormatOptions() {
    }

    /**
     * Returns the shared instance.
     * @return the code format options
     */
    public static CodeFormatOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Tells whether style properties are written into the <code>style</code> attribute instead of
     * presentation attributes.
     * @return true for CSS styling; false by default
     */
    public boolean isStylingCSS() {
        // Read on each call, so a changed setting applies to the next document written without a
        // restart.
        return prefs.getBoolean("stylingCSS", false);
    }

    /**
     * Returns the number of spaces per nesting level when a document is written.
     * @return the indent size, 2 by default; 0 writes the elements as they are, without layout
     */
    public int getIndentSize() {
        // The stored value comes back unchecked, so callers get any stored integer, negative ones
        // included.
        return prefs.getInt("indentSize", 2);
    }
}
