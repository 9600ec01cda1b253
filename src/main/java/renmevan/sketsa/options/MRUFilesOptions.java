package renmevan.sketsa.options;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * The most recently used files, kept across restarts in the module preferences.
 */
public final class MRUFilesOptions {

    /** The maximum number of files remembered */
    private static final int MAX_SIZE = 10;
    private static final MRUFilesOptions INSTANCE = new MRUFilesOptions();
    private final Preferences prefs = NbPreferences.forModule(MRUFilesOptions.class);

    private MRUFilesOptions() {
    }

    /**
     * Returns the shared instance.
     * @return the MRU files options
     */
    public static MRUFilesOptions getInstance() {
        return INSTANCE;
    }

    /**
     * Records a file as the most recently used one: it moves to the front of the list, appears
     * only once, and the list keeps at most MAX_SIZE files.
     * @param path the absolute path of the file
     */
    public synchronized void addFile(String path) {
        List<String> files = new ArrayList<String>();
        files.add(path);
        // Every slot file0..file9 is read and then cleared, so no stale slot survives when the
        // list shrinks. An earlier copy of path is dropped, so a path in file3 moves to file0 and
        // file0..file2 shift down one.
        for (int i = 0; i < MAX_SIZE; i++) {
            String f = prefs.get("file" + i, null);
            if (f != null && !f.equals(path) && files.size() < MAX_SIZE) {
                files.add(f);
            }
            prefs.remove("file" + i);
        }
        for (int i = 0; i < files.size(); i++) {
            prefs.put("file" + i, files.get(i));
        }
    }
}
