/*
 * Checks the validation that property panels run on typed values: parsing a length with a unit,
 * comparing two lengths and filling in a missing second number.
 */
package renmevan.sketsa.util;

import java.text.ParseException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The validation the property panels run on typed values.
 */
public class DataTypeUtilitiesTest {

    @Test
    public void goodLengthIsAcceptedAndCompared() throws ParseException {
        // A negative number with % is accepted, and the number part alone is returned: -5.
        assertEquals(-5f, DataTypeUtilities.validateLength("-5%").floatValue(), 0f);
        // Leading dot, exponent and unit together: ".5e0" is 0.5, and "mm" is accepted.
        assertEquals(0.5f, DataTypeUtilities.validateLength(".5e0mm").floatValue(), 0f);
        // Lengths compare by value and unit, not by text, so "100.0%" equals "100%", a number
        // without a unit equals the same number in px, and 1 is not 1%.
        assertTrue(DataTypeUtilities.identicalLength("100.0%", "100%"));
        assertTrue(DataTypeUtilities.identicalLength("1", "1px"));
        assertFalse(DataTypeUtilities.identicalLength("1", "1%"));
    }

    @Test(expected = ParseException.class)
    public void badLengthIsRefused() throws ParseException {
        // A space between the number and its unit is a parse error.
        DataTypeUtilities.validateLength("5 px");
    }

    @Test
    public void numberOptionalRepeatsAMissingSecondNumber() throws ParseException {
        // One number given where two are allowed yields two equal numbers.
        Number[] numbers = DataTypeUtilities.validateNumberOptional("0.05");
        assertEquals(2, numbers.length);
        assertEquals(numbers[0], numbers[1]);
    }
}
