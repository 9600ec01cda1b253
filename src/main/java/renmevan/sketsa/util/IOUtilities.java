package renmevan.sketsa.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * A utility class for IO stuff
 */
public class IOUtilities {

    private IOUtilities() {
        throw new Error("IOUtilities is a utility class for static methods");
    }

    /** Creates a JFileChooser seeded with the current user dir
     *
     */
    public static JFileChooser getFileChooser() {
        String home = System.getProperty("user.home");
        // If user.dir is not set, it falls back to the home directory.
        String userDir = System.getProperty("user.dir", home);

        File dir = new File(userDir);

        JFileChooser fc = new JFileChooser(dir);
        return fc;
    }

    /**
     * Sets the user dir
     */
    public static void setUserDir(File file) {
        if (file == null) {
            return;
        }
        try {
            if (!file.isDirectory()) {
                // For a file, its parent directory is used; a root path or a name with no parent
                // leaves user.dir unchanged.
                file = file.getParentFile();
            }
            if (file != null) {
                System.setProperty("user.dir", file.getAbsolutePath());
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Relativize a file to a base file
     * @param base the base file
     * @param file the file to be relativize
     * @return the relative path of file to base in string format
     */
    public static String relativize(File base, File file) {
        StringBuilder sb = new StringBuilder();

        List<File> bases = new ArrayList<File>();
        List<File> files = new ArrayList<File>();

        // Only the parent directories are compared, from the root down after reversing; base is
        // treated as a file and its own name is ignored.
        File tmp = base.getParentFile();
        while(tmp != null) {
            bases.add(tmp);
            tmp = tmp.getParentFile();
        }

        tmp = file.getParentFile();
        while(tmp != null) {
            files.add(tmp);
            tmp = tmp.getParentFile();
        }
        // reverse the list
        Collections.reverse(bases);
        Collections.reverse(files);

        boolean sameRoot = true;

        // Different roots, such as other drives, give back the absolute file URI instead of a
        // relative path; a file with no parent makes get(0) throw.
        if (!bases.get(0).equals(files.get(0))) {
            sb.append(file.toURI());
            sameRoot = false;
        }

        if (sameRoot) {
            int i = 0;
            // i ends as the number of leading directories the two paths share.
            for (i = 0; i < bases.size(); i++) {
                tmp = bases.get(i);
                if(i < files.size() && tmp.equals(files.get(i))) {
                    continue;
                } else {
                    break;
                }
            }

            // For base /a/b/x.svg and file /a/c/y.png, i is 2 (/ and /a), which gives
            // "../c/y.png".
            for (int j = i; j < bases.size(); j++) {
                sb.append("../");
            }

            for (int j = i; j < files.size(); j++) {
                sb.append(files.get(j).getName() + "/");
            }

            sb.append(file.getName());
        }

        return sb.toString();
    }
}
