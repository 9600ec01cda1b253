package renmevan.sketsa.windows.properties.geometry;

/**
 * Property panel for the geometry of an SVG line element (x1, y1, x2, y2).
 */
public class LineGeometryProperties extends AttributeGeometryProperties {

    public LineGeometryProperties() {
        // All four are coordinates: any may be negative, and 0 removes the attribute.
        super("Change Line attributes", new String[] {"x1", "y1", "x2", "y2"},
                new String[] {null, null, null, null});
    }
}
