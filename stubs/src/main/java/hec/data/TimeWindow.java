// Stand-in for the maker's hec.data.TimeWindow: a span between two dates, each end open or closed.
package hec.data;

import java.io.Serializable;
import java.util.Date;

public class TimeWindow implements Serializable {
    private Date _start;
    private final boolean _startInclusive;
    private Date _end;
    private final boolean _endInclusive;

    public TimeWindow(Date start, boolean startInclusive, Date end, boolean endInclusive) {
        _start = start;
        _startInclusive = startInclusive;
        _end = end;
        _endInclusive = endInclusive;
    }

    public Date getStartDate() {
        return _start;
    }

    public void setStartDate(Date start) {
        _start = start;
    }

    public void setEndDate(Date end) {
        _end = end;
    }

    public Date getEndDate() {
        return _end;
    }

    /**
     * Whether the date lies in the window; with honourInclusion false both ends count as inside.
     */
    public boolean contains(Date date, boolean honourInclusion) {
        int s = date.compareTo(_start);
        int e = date.compareTo(_end);
        boolean afterStart = s > 0 || s == 0 && (_startInclusive || !honourInclusion);
        boolean beforeEnd = e < 0 || e == 0 && (_endInclusive || !honourInclusion);
        return afterStart && beforeEnd;
    }

    @Override
    public String toString() {
        return (_startInclusive ? "[" : "(") + _start + ", " + _end + (_endInclusive ? "]" : ")");
    }
}
