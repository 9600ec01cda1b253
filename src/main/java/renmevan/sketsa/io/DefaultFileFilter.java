package renmevan.sketsa.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the given extensions,
 * ignoring case.
 */
public class DefaultFileFilter extends FileFilter {

    private List<String> extensions = new ArrayList<String>();
    private String description = "";

    /**
     * Creates a filter without extensions.
     */
    public DefaultFileFilter() {
    }

    /**
     * Adds an accepted extension.
     * @param ext the extension without dot, e.g. "svg"
     */
    public void addExtension(String ext) {
        // Lower-cased here and in accept, so matching ignores case. A null extension throws.
        extensions.add(ext.toLowerCase());
    }

    /**
     * Sets the description.
     * @param description the description, shown with the extension list
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the description followed by the extension list, e.g. "SVG (*.svg)".
     * @return the description
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder(description).append(" (");
        for (int i = 0; i < extensions.size(); i++) {
            // No comma before the first entry, e.g. "SVG (*.svg, *.svgz)". With no extensions the
            // result is "SVG ()".
            sb.append(i == 0 ? "*." : ", *.").append(extensions.get(i));
        }
        return sb.append(')').toString();
    }

    /**
     * Accepts directories and files with one of the extensions.
     * @param f the file
     * @return true if the file is accepted
     */
    public boolean accept(File f) {
        // Directories are accepted so the chooser can move through them.
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        // Only the text after the last dot counts: "a.tar.svg" gives "svg". A name without a dot
        // is rejected.
        int i = name.lastIndexOf('.');
        return i >= 0 && extensions.contains(name.substring(i + 1).toLowerCase());
    }
}
