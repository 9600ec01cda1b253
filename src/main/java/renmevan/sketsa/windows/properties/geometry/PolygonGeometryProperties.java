package renmevan.sketsa.windows.properties.geometry;

/**
 * Property panel for the geometry of an SVG polygon element (its points).
 */
public class PolygonGeometryProperties extends AttributeGeometryProperties {

    public PolygonGeometryProperties() {
        // A null key with the name "points" selects the pair list check.
        super("Change Polygon attributes", new String[] {"points"},
                new String[] {null});
    }
}
