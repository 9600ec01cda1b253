/*
 * Checks unit conversion for the New Document dialog at 96 pixels per inch, and that an unknown
 * unit name is refused.
 */
package renmevan.sketsa.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Unit conversion of the New Document dialog.
 */
public class UnitConversionTest {

    @Test
    public void convertsBetweenUnits() {
        // 1 in at 96 per inch is 96 px; 72 pt is 1 in, that is 25.4 mm; 96 px is 1 in, that is
        // 2.54 cm.
        assertEquals(96, UnitConversion.convert(1, "in", "px", 96), 1e-9);
        assertEquals(25.4, UnitConversion.convert(72, "pt", "mm", 96), 1e-9);
        assertEquals(2.54, UnitConversion.convert(96, "px", "cm", 96), 1e-9);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownUnitIsRefused() {
        // An unknown unit name throws IllegalArgumentException.
        UnitConversion.convert(1, "px", "furlong", 96);
    }
}
