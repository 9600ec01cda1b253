package renmevan.sketsa.io;

import org.openide.util.NbBundle;

/**
 * File chooser filter for SVG files, *.svg and *.svgz.
 */
public class SVGFileFilter extends DefaultFileFilter {

    /**
     * Creates the SVG file filter.
     */
    public SVGFileFilter() {
        addExtension("svg");
        addExtension("svgz");
        // The label comes from the bundle key; getDescription adds "(*.svg, *.svgz)".
        setDescription(NbBundle.getMessage(SVGFileFilter.class, "LBL_SVGFiles"));
    }
}
