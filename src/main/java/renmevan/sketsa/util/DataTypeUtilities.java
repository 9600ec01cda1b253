package renmevan.sketsa.util;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.NbBundle;

/**
 * Validation of the SVG data types typed into the property panels.
 */
public final class DataTypeUtilities {

    /**
     * Accepts "5", "5.", ".5", "1e3" and "-2.5E-1"; rejects "." and "e3".
     */
    private static final String NUMBER = "[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)(?:[eE][+-]?\\d+)?";
    private static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER);
    private static final Pattern INTEGER_PATTERN = Pattern.compile("[+-]?\\d+");
    private static final Pattern LENGTH_PATTERN =
            Pattern.compile("(" + NUMBER + ")(em|ex|px|in|cm|mm|pt|pc|%)?");

    private DataTypeUtilities() {
    }

    /**
     * Parses an SVG length: a number with an optional unit.
     * @param s the text, for example "-5%" or "10.5mm"
     * @return the number part, not converted, for example -5 for "-5%"
     * @throws ParseException if the text is not a length
     */
    public static Number validateLength(String s) throws ParseException {
        Matcher m = LENGTH_PATTERN.matcher(s.trim());
        if (!m.matches()) {
            throw error("MSG_InvalidLength", s);
        }
        return Float.valueOf(m.group(1));
    }

    /**
     * Parses an SVG number, without unit.
     * @param s the text
     * @return the number
     * @throws ParseException if the text is not a number
     */
    public static Number validateNumber(String s) throws ParseException {
        String t = s.trim();
        if (!NUMBER_PATTERN.matcher(t).matches()) {
            throw error("MSG_InvalidNumber", s);
        }
        return Float.valueOf(t);
    }

    /**
     * Parses an integer.
     * @param s the text
     * @return the integer
     * @throws ParseException if the text is not an integer
     */
    public static Number validateInteger(String s) throws ParseException {
        String t = s.trim();
        if (!INTEGER_PATTERN.matcher(t).matches()) {
            throw error("MSG_InvalidInteger", s);
        }
        try {
            // The pattern allows a leading plus, which is removed before parsing.
            return Integer.valueOf(t.startsWith("+") ? t.substring(1) : t);
        } catch (NumberFormatException ex) {
            throw error("MSG_InvalidInteger", s);
        }
    }

    /**
     * Parses a list of numbers separated by white space and/or commas.
     * @param s the text
     * @return the numbers
     * @throws ParseException if an item is not a number
     */
    public static Number[] validateNumberList(String s) throws ParseException {
        String t = s.trim();
        // Blank text is an empty list; splitting it would give one empty item, which would fail.
        if (t.length() == 0) {
            return new Number[0];
        }
        // "1, 2 3" gives 1, 2 and 3. "1,,2" or a leading comma yields an empty item, which
        // validateNumber rejects.
        String[] items = t.split("\\s*,\\s*|\\s+");
        Number[] numbers = new Number[items.length];
        for (int i = 0; i < items.length; i++) {
            numbers[i] = validateNumber(items[i]);
        }
        return numbers;
    }

    /**
     * Parses a number optionally followed by a second number.
     * @param s the text
     * @return two numbers; the second equals the first when it is omitted
     * @throws ParseException if the text is not one or two numbers
     */
    public static Number[] validateNumberOptional(String s) throws ParseException {
        Number[] numbers = validateNumberList(s);
        // "3" gives {3, 3}. Empty text (length 0) and three or more items both throw.
        if (numbers.length == 1) {
            return new Number[] {numbers[0], numbers[0]};
        } else if (numbers.length != 2) {
            throw error("MSG_InvalidNumberOptional", s);
        }
        return numbers;
    }

    /**
     * Tests whether two lengths denote the same value: equal numbers and equal units, a missing
     * unit counting as px. For example "100.0%" equals "100%" and "1.0" equals "1px". An empty
     * first text stands for an absent attribute, which has the default value b.
     * @param a the first length
     * @param b the second length
     * @return true if both are lengths with the same value, or a is empty
     * @throws ParseException if either text is not a length
     */
    public static boolean identicalLength(String a, String b) throws ParseException {
        // When a is blank, b is not checked at all.
        if (a.trim().length() == 0) {
            return true;
        }
        Matcher ma = LENGTH_PATTERN.matcher(a.trim());
        Matcher mb = LENGTH_PATTERN.matcher(b.trim());
        if (!ma.matches() || !mb.matches()) {
            // Names the text that failed, a first when both fail.
            throw error("MSG_InvalidLength", ma.matches() ? b : a);
        }
        // Units are compared as written, without conversion: "1in" and "96px" differ, "1em" and
        // "1px" differ.
        String ua = ma.group(2) == null ? "px" : ma.group(2);
        String ub = mb.group(2) == null ? "px" : mb.group(2);
        // Numbers are compared as floats, so "100.0" and "100" are equal.
        return ua.equals(ub) && Float.parseFloat(ma.group(1)) == Float.parseFloat(mb.group(1));
    }

    private static ParseException error(String key, String s) {
        // The error offset is always 0.
        return new ParseException(NbBundle.getMessage(DataTypeUtilities.class, key, s), 0);
    }
}
