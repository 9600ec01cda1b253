package renmevan.sketsa.util;

import org.openide.util.NbBundle;

/**
 * Conversion between the absolute length units px, mm, cm, in, pt and pc.
 */
public final class UnitConversion {

    private UnitConversion() {
    }

    /**
     * Converts a length from one unit to another.
     * @param value the length in fromUnit
     * @param fromUnit the unit of value
     * @param toUnit the unit of the result
     * @param dpi the pixels per inch
     * @return the length in toUnit
     * @throws IllegalArgumentException if a unit is unknown
     */
    public static double convert(double value, String fromUnit, String toUnit, int dpi) {
        // Returns early without checking the units, so equal unknown units pass.
        if (fromUnit.equals(toUnit)) {
            return value;
        }
        // Converts through inches: 10 mm at 96 dpi is 10 / 25.4 * 96, about 37.8 px. dpi matters
        // only when px is involved.
        return value / perInch(fromUnit, dpi) * perInch(toUnit, dpi);
    }

    /** Returns how many of the unit make one inch. */
    private static double perInch(String unit, int dpi) {
        if ("px".equals(unit)) {
            return dpi;
        } else if ("mm".equals(unit)) {
            return 25.4;
        } else if ("cm".equals(unit)) {
            return 2.54;
        } else if ("in".equals(unit)) {
            return 1;
        } else if ("pt".equals(unit)) {
            return 72;
        } else if ("pc".equals(unit)) {
            return 6;
        }
        // Units are case-sensitive; relative units such as em, ex and % are refused.
        throw new IllegalArgumentException(NbBundle.getMessage(UnitConversion.class, "MSG_UnknownUnit", unit));
    }
}
