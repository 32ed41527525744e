// Stand-in for the maker's hec.model.ConditionalOperator: the comparison of a conditional row.
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;

/** 1 "=", 2 "!=", 3 "<", 4 ">", 5 "<=", 6 ">=". */
public class ConditionalOperator implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The days of the week, Sunday first, as day-of-week values are indexed. */
    public static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
        "Saturday"};
    private static final String[] SYMBOLS = {"", "=", "!=", "<", ">", "<=", ">="};

    /** The start of the year for seasonal comparisons, as a time in the 1900 seasonal year. */
    private static HecTime startOfYear;

    private int _operator;

    public ConditionalOperator() {
    }

    public ConditionalOperator(int operator) {
        _operator = operator;
    }

    /** Sets the start of the (water) year that seasonal times are counted from. */
    public static void setStartOfYear(HecTime start) {
        startOfYear = start == null ? null : new HecTime(start);
    }

    /** A seasonal time counted from the start of the year. */
    static double fromStartOfYear(double seasonalMinutes) {
        if (startOfYear == null) {
            return seasonalMinutes;
        }
        double start = Seasons.seasonalMinutes(startOfYear);
        double t = seasonalMinutes - start;
        while (t < 0) {
            t += Seasons.YEAR;
        }
        return t;
    }

    public int getOperator() {
        return _operator;
    }

    /** Whether a comparison result (negative, 0, positive) satisfies the operator. */
    public boolean test(int comparison) {
        switch (_operator) {
            case 1: return comparison == 0;
            case 2: return comparison != 0;
            case 3: return comparison < 0;
            case 4: return comparison > 0;
            case 5: return comparison <= 0;
            case 6: return comparison >= 0;
            default: return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConditionalOperator && ((ConditionalOperator) o)._operator == _operator;
    }

    @Override
    public int hashCode() {
        return _operator;
    }

    @Override
    public String toString() {
        return _operator > 0 && _operator < SYMBOLS.length ? SYMBOLS[_operator] : "";
    }
}
