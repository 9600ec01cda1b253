package renmevan.sketsa.windows.properties.geometry;

/**
 * Empty geometry panel used for any element without a panel of its own (g, text, svg, ...) and for
 * a selection of other than exactly one element.
 */
public class DefaultElementGeometryProperties extends ElementGeometryProperties {

    /** Nothing to show: the common properties are handled by GeometryProperties. */
    @Override
    public void refreshProperties() {
    }
}
