// Stand-in for the maker's hec.model.RepeatInterval: how an event (such as an outage) repeats.
package hec.model;

import hec.heclib.util.HecTime;

import java.io.Serializable;

/**
 * Repeats every repeatNumber periods of a type (1 days, 2 weeks, 3 months, 4 years) until an
 * optional end date.
 */
public class RepeatInterval implements Serializable, Cloneable {
    private final int _repeatType;
    private final int _repeatNumber;
    private final HecTime _endDate;

    public RepeatInterval(int repeatType, int repeatNumber, HecTime endDate) {
        _repeatType = repeatType;
        _repeatNumber = Math.max(1, repeatNumber);
        _endDate = endDate == null ? null : new HecTime(endDate);
    }

    public int getRepeatType() {
        return _repeatType;
    }

    public int getRepeatNumber() {
        return _repeatNumber;
    }

    public HecTime getEndDate() {
        return _endDate;
    }

    /** The event's start and end moved on by k repeats. */
    private HecTime[] occurrence(HecTime start, HecTime end, int k) {
        HecTime s = new HecTime(start);
        HecTime e = new HecTime(end);
        int n = k * _repeatNumber;
        switch (_repeatType) {
            case 2: s.addDays(7 * n); e.addDays(7 * n); break;
            case 3: shiftMonths(s, n); shiftMonths(e, n); break;
            case 4: shiftMonths(s, 12 * n); shiftMonths(e, 12 * n); break;
            default: s.addDays(n); e.addDays(n); break;
        }
        return new HecTime[] {s, e};
    }

    private static void shiftMonths(HecTime t, int months) {
        java.time.LocalDateTime d = t.getLocalDateTime().plusMonths(months);
        t.set(HecTime.fromInstant(d.atZone(java.time.ZoneOffset.UTC).toInstant(), java.time.ZoneOffset.UTC));
    }

    /**
     * The latest repeat of the event (start, end) that starts by the end of the step; the event
     * itself when the step is before its first repeat. Empty when the event does not repeat.
     */
    public HecTime[] getNextRepeatTime(HecTime start, HecTime stepStart, HecTime end, HecTime stepEnd) {
        if (_repeatType <= 0) {
            return new HecTime[0];
        }
        HecTime[] best = {new HecTime(start), new HecTime(end)};
        for (int k = 1; k < 100000; k++) {
            HecTime[] next = occurrence(start, end, k);
            if (next[0].greaterThan(stepEnd)) {
                break;
            }
            best = next;
        }
        return best;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
