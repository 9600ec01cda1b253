package renmevan.sketsa.util;

import java.awt.Color;

import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.svg.ColorManager;
import org.apache.batik.css.parser.Parser;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGPaint;

/**
 * Conversion between SVG colours and <code>java.awt.Color</code>.
 */
public final class ColorConvertion {

    private ColorConvertion() {
    }

    /**
     * Converts an RGB-typed SVG colour or paint to an opaque colour.
     * @param c the SVG colour
     * @return the colour, or null if c is not an RGB colour (e.g. currentColor)
     */
    public static Color getColor(SVGColor c) {
        boolean rgb;
        if (c instanceof SVGPaint) {
            short t = ((SVGPaint) c).getPaintType();
            // A paint reports its kind through the paint type. Only the two RGB forms carry an RGB
            // value; the ICC part of the second is ignored.
            rgb = t == SVGPaint.SVG_PAINTTYPE_RGBCOLOR || t == SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR;
        } else {
            short t = c.getColorType();
            rgb = t == SVGColor.SVG_COLORTYPE_RGBCOLOR || t == SVGColor.SVG_COLORTYPE_RGBCOLOR_ICCCOLOR;
        }
        if (!rgb) {
            return null;
        }
        RGBColor rgbColor = c.getRGBColor();
        return new Color(component(rgbColor.getRed()), component(rgbColor.getGreen()),
                component(rgbColor.getBlue()));
    }

    /**
     * Parses CSS colour text: #rgb, #rrggbb, rgb(r,g,b), rgb(r%,g%,b%) or an SVG colour keyword.
     * @param css the text
     * @return the colour, or null if the text is not such a colour
     */
    public static Color getColor(String css) {
        try {
            ColorManager manager = new ColorManager();
            Value v = manager.createValue(new Parser().parsePropertyValue(css), null);
            // Computing turns a colour keyword such as red into its RGB value. With no engine
            // given, a value that needs one throws and ends in the catch.
            v = manager.computeValue(null, null, null, -1, null, v);
            // Anything that did not compute to an RGB colour, such as a non-colour keyword, gives
            // null.
            if (v.getCssValueType() != CSSPrimitiveValue.CSS_PRIMITIVE_VALUE
                    || v.getPrimitiveType() != CSSPrimitiveValue.CSS_RGBCOLOR) {
                return null;
            }
            return new Color(component(v.getRed()), component(v.getGreen()), component(v.getBlue()));
        } catch (Exception ex) {
            // not a colour (parse error, unknown keyword or a system colour needing an engine)
            return null;
        }
    }

    /**
     * Returns the colour as #rrggbb, alpha ignored.
     * @param c the colour
     * @return the hex string
     */
    public static String toHexString(Color c) {
        // The mask drops alpha and %06x pads with zeros: new Color(0, 0, 255) gives "#0000ff".
        return String.format("#%06x", c.getRGB() & 0xFFFFFF);
    }

    private static int component(CSSPrimitiveValue v) {
        // A percentage is scaled to 0..255, so 50% gives 127.5, which clamp rounds to 128;
        // anything else is read as a plain number.
        return clamp(v.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE
                ? v.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE) * 255f / 100f
                : v.getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
    }

    private static int component(Value v) {
        return clamp(v.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE
                ? v.getFloatValue() * 255f / 100f : v.getFloatValue());
    }

    private static int clamp(float f) {
        // Rounds first, then limits to 0..255: 127.5 gives 128, 300 gives 255 and -4 gives 0.
        return Math.max(0, Math.min(255, Math.round(f)));
    }
}
