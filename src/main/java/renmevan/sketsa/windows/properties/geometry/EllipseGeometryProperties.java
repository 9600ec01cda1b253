package renmevan.sketsa.windows.properties.geometry;

/**
 * Property panel for the geometry of an SVG ellipse element (cx, cy, rx, ry).
 */
public class EllipseGeometryProperties extends AttributeGeometryProperties {

    public EllipseGeometryProperties() {
        // rx and ry are refused when negative; cx and cy are coordinates.
        super("Change Ellipse attributes", new String[] {"cx", "cy", "rx", "ry"},
                new String[] {null, null, "MSG_NegativeRX.Text", "MSG_NegativeRY.Text"});
    }
}
