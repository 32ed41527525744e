// Stand-in for the maker's rma.util.RMAConst: the undefined-value markers and their tests.
package rma.util;

public final class RMAConst {
    /** An undefined double. */
    public static final double UNDEF_DOUBLE = Double.NEGATIVE_INFINITY;
    /** An undefined int. */
    public static final int UNDEF_INT = Integer.MIN_VALUE;
    /** The missing-value marker of the data-file library. */
    private static final double MISSING = -Float.MAX_VALUE;

    private RMAConst() {
    }

    /** False for NaN, infinities and the missing-value marker. */
    public static boolean isValidValue(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value) && value != MISSING;
    }

    public static boolean isValidValue(Double value) {
        return value != null && isValidValue(value.doubleValue());
    }

    public static boolean isValidValue(int value) {
        return value != UNDEF_INT;
    }

    public static boolean isUndefinedValue(double value) {
        return value == UNDEF_DOUBLE || value == MISSING || Double.isNaN(value);
    }

    public static boolean isUndefinedValue(int value) {
        return value == UNDEF_INT;
    }
}
