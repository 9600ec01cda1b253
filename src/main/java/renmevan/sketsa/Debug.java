/*
 * Prints to standard output the symbolic name of a type code taken from a W3C CSS value, a CSS
 * primitive value or an SVG paint, to trace style handling while debugging. The three static
 * methods are independent, keep no state and can be called in any order. Each switch maps a
 * constant to its own name. Only the fallback branches differ: two print a fixed note, and the
 * primitive-type one prints the raw code so that an unlisted unit can still be identified. A null
 * argument throws NullPointerException at the first getter call.
 */
package renmevan.sketsa;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.svg.SVGPaint;

/**
 * Holds only static helpers, so it never needs an instance.
 */
public class Debug {
    
    /**
     * Reports which of the four CSSValue categories v belongs to. Every category CSSValue defines
     * has a case, so the default branch is reached only for a code outside that set.
     */
    public static void cssValueTypeDebug(CSSValue v) {
        switch (v.getCssValueType()) {
            case CSSValue.CSS_INHERIT:
                System.out.println("CSS_INHERIT");
                break;
            case CSSValue.CSS_PRIMITIVE_VALUE:
                System.out.println("CSS_PRIMITIVE_VALUE");
                break;
            case CSSValue.CSS_VALUE_LIST:
                System.out.println("CSS_VALUE_LIST");
                break;
            case CSSValue.CSS_CUSTOM:
                System.out.println("CSS_CUSTOM");
                break;
            default:
                System.out.println("Unknown CSSValue. Should not go here???");
                break;
        }        
    }
    
    /**
     * Prints the name of the primitive type of the given value
     */
    public static void cssPrimitiveValueTypeDebug(CSSPrimitiveValue v) {
        switch (v.getPrimitiveType()) {
            case CSSPrimitiveValue.CSS_INHERIT:
                System.out.println("CSS_INHERIT");
                break;
            case CSSPrimitiveValue.CSS_NUMBER:
                System.out.println("CSS_NUMBER");
                break;
            case CSSPrimitiveValue.CSS_PERCENTAGE:
                System.out.println("CSS_PERCENTAGE");
                break;
            case CSSPrimitiveValue.CSS_CUSTOM:
                System.out.println("CSS_CUSTOM");
                break;
            case CSSPrimitiveValue.CSS_PX:
                System.out.println("CSS_PX");
                break;
            case CSSPrimitiveValue.CSS_CM:
                System.out.println("CSS_CM");
                break;
            case CSSPrimitiveValue.CSS_MM:
                System.out.println("CSS_MM");
                break;
            case CSSPrimitiveValue.CSS_IN:
                System.out.println("CSS_IN");
                break;
            case CSSPrimitiveValue.CSS_PT:
                System.out.println("CSS_PT");
                break;
            case CSSPrimitiveValue.CSS_PC:
                System.out.println("CSS_PC");
                break;
            case CSSPrimitiveValue.CSS_DEG:
                System.out.println("CSS_DEG");
                break;
            case CSSPrimitiveValue.CSS_DIMENSION:
                System.out.println("CSS_DIMENSION");
                break;
            case CSSPrimitiveValue.CSS_STRING:
                System.out.println("CSS_STRING");
                break; 
            case CSSPrimitiveValue.CSS_URI:
                System.out.println("CSS_URI");
                break;
            case CSSPrimitiveValue.CSS_IDENT:
                System.out.println("CSS_IDENT");
                break;
            case CSSPrimitiveValue.CSS_ATTR:
                System.out.println("CSS_ATTR");
                break;
            case CSSPrimitiveValue.CSS_COUNTER:
                System.out.println("CSS_COUNTER");
                break;
            case CSSPrimitiveValue.CSS_RGBCOLOR:
                System.out.println("CSS_RGBCOLOR");
                break;
            // Primitive types without a case, such as em, ex, rad, grad, ms, s, Hz, kHz and rect,
            // land here and print their numeric code instead of a name.
            default:
                System.out.println("value: " + v.getPrimitiveType());
                break;
        }
    }
    
    /**
     * Reports the paint type of an SVG fill or stroke value. All ten paint types SVGPaint defines
     * have a case, from the plain colour forms to the URI forms that carry a fallback.
     */
    public static void svgPaintTypeDebug(SVGPaint v) {
        switch (v.getPaintType()) {
            case SVGPaint.SVG_PAINTTYPE_UNKNOWN:
                System.out.println("SVG_PAINTTYPE_UNKNOWN");
                break;
            case SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR:
                System.out.println("SVG_PAINTTYPE_CURRENTCOLOR");
                break;
            case SVGPaint.SVG_PAINTTYPE_NONE:
                System.out.println("SVG_PAINTTYPE_NONE");
                break;
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR:
                System.out.println("SVG_PAINTTYPE_RGBCOLOR");
                break;
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR:
                System.out.println("SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR");
                break;
            case SVGPaint.SVG_PAINTTYPE_URI:
                System.out.println("SVG_PAINTTYPE_URI");
                break;
            case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
                System.out.println("SVG_PAINTTYPE_URI_CURRENTCOLOR");
                break;
            case SVGPaint.SVG_PAINTTYPE_URI_NONE:
                System.out.println("SVG_PAINTTYPE_URI_NONE");
                break;
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
                System.out.println("SVG_PAINTTYPE_URI_RGBCOLOR");
                break;
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
                System.out.println("SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR");
                break;
            // Only a paint type code outside the SVGPaint constants reaches this branch, and the
            // code itself is not printed.
            default:
                System.out.println("can't go here");
                break;
        }        
    }
    
}
