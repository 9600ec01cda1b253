package renmevan.sketsa.windows.properties.geometry;

/**
 * Property panel for the geometry of an SVG polyline element (its points).
 */
public class PolylineGeometryProperties extends AttributeGeometryProperties {

    public PolylineGeometryProperties() {
        // A null key with the name "points" selects the pair list check.
        super("Change Polyline attributes", new String[] {"points"},
                new String[] {null});
    }
}
