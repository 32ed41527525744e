// Stand-in for the maker's rma.util.NumberFormat: a printf-style number format.
package rma.util;

public class NumberFormat {
    private final String _format;

    public NumberFormat(String format) {
        _format = format;
    }

    /** A value in a printf-style format. */
    public static String sprintf(String format, double value) {
        return String.format(format, value);
    }

    public String form(double value) {
        return String.format(_format, value);
    }
}
