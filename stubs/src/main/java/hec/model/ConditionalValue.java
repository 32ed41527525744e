// Stand-in for the maker's hec.model.ConditionalValue: one side of a conditional comparison.
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;

import rma.util.RMAIO;

/**
 * A value by type: 0 constant, 1 date/time, 2 the current time step, 3 time series (a
 * TimeSeriesConditionalComparable), 4 "(", 5 ")", 6 seasonal date, 7 time of day, 8 day of week
 * (0 Sunday).
 */
public class ConditionalValue implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    protected Object _value;
    private int _type;

    public ConditionalValue() {
    }

    public ConditionalValue(int type) {
        _type = type;
    }

    public int getType() {
        return _type;
    }

    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    /**
     * This value as a number at a step, in the terms of a value of the other type it is compared
     * with (the current time step takes the other side's kind of time). NaN when not a number.
     */
    double numberAt(RunTimeStep step, int otherType) {
        switch (_type) {
            case 0:
                return RMAIO.parseDouble(_value, Double.NaN);
            case 1:
                return timeOf(_value).getMinutes();
            case 2:
                return currentTime(step.getHecTime(), otherType);
            case 6:
                return ConditionalOperator.fromStartOfYear(Seasons.seasonalMinutes(timeOf(_value)));
            case 7:
                return minutesOfDay(_value);
            case 8:
                return RMAIO.parseDouble(_value, Double.NaN);
            default:
                return Double.NaN;
        }
    }

    private static double currentTime(HecTime t, int asType) {
        switch (asType) {
            case 6: return ConditionalOperator.fromStartOfYear(Seasons.seasonalMinutes(t));
            case 7: return t.minutesSinceMidnight();
            case 8: return t.dayOfWeek() - 1;
            default: return t.getMinutes();
        }
    }

    private static HecTime timeOf(Object value) {
        if (value instanceof HecTime) {
            return (HecTime) value;
        }
        if (value instanceof Number) {
            return new HecTime(((Number) value).intValue(), 1);
        }
        return new HecTime(String.valueOf(value));
    }

    private static double minutesOfDay(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String s = String.valueOf(value).trim().replace(":", "");
        int hhmm = RMAIO.parseInt(s);
        return hhmm == Integer.MIN_VALUE ? Double.NaN : hhmm / 100 * 60 + hhmm % 100;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return _value == null ? "" : _value.toString();
    }
}
