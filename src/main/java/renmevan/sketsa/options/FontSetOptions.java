package renmevan.sketsa.options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * The font sets (ordered lists of font families to fall back on), kept across restarts in the
 * module preferences. Sets are stored one a line, their families separated by tabs.
 */
public final class FontSetOptions {

    private static final FontSetOptions INSTANCE = new FontSetOptions();
    private static final String KEY = "fontSetList";
    /** the generic CSS families, one set each, until the user edits the sets */
    private static final String DEFAULT = "serif\nsans-serif\nmonospace";
    private final Preferences prefs = NbPreferences.forModule(FontSetOptions.class);

    private FontSetOptions() {
    }

    /**
     * Returns the shared instance.
     * @return the font set options
     */
    public static FontSetOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a copy of the font sets.
     * @return the list of font sets, the generic families by default
     */
    public List<List<String>> getFontSetList() {
        List<List<String>> list = new ArrayList<List<String>>();
        // Empty lines are skipped: the trailing newline from setFontSetList adds no entry. A
        // stored empty string gives an empty list, not the defaults.
        for (String line : prefs.get(KEY, DEFAULT).split("\n")) {
            if (line.length() > 0) {
                list.add(new ArrayList<String>(Arrays.asList(line.split("\t"))));
            }
        }
        return list;
    }

    /**
     * Stores the font sets.
     * @param list the list of font sets, each an ordered list of family names
     */
    public void setFontSetList(List<List<String>> list) {
        StringBuilder sb = new StringBuilder();
        for (List<String> set : list) {
            for (int i = 0; i < set.size(); i++) {
                // Tabs and newlines separate families and sets, so a family name holding either is
                // split on the next read. A set with no families writes an empty line that is
                // dropped on read.
                sb.append(i == 0 ? "" : "\t").append(set.get(i));
            }
            sb.append('\n');
        }
        prefs.put(KEY, sb.toString());
    }
}
