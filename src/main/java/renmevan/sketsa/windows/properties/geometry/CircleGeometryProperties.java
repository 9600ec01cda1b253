package renmevan.sketsa.windows.properties.geometry;

/**
 * Property panel for the geometry of an SVG circle element (cx, cy, r).
 */
public class CircleGeometryProperties extends AttributeGeometryProperties {

    public CircleGeometryProperties() {
        // r must be 0 or more; cx and cy are coordinates.
        super("Change Circle attributes", new String[] {"cx", "cy", "r"},
                new String[] {null, null, "MSG_NegativeR.Text"});
    }
}
