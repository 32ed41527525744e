// Stand-in for the maker's hec.heclib.util.HecTimeArray: a resizable array of times.
package hec.heclib.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HecTimeArray implements Serializable {
    private final List<HecTime> _times = new ArrayList<>();
    private TimeZone _timeZone;

    public HecTimeArray() {
    }

    public HecTimeArray(int size) {
        setSize(size);
    }

    public void setSize(int size) {
        while (_times.size() > size) {
            _times.remove(_times.size() - 1);
        }
        while (_times.size() < size) {
            _times.add(new HecTime());
        }
    }

    public int numberElements() {
        return _times.size();
    }

    public HecTime element(int index) {
        return _times.get(index);
    }

    public HecTime elementAt(int index) {
        return element(index);
    }

    public void set(int index, HecTime time) {
        _times.get(index).set(time);
    }

    public int set(int index, String dateTime) {
        return _times.get(index).set(dateTime);
    }

    public void setElementAt(HecTime time, int index) {
        set(index, time);
    }

    public HecTime[] timeArray() {
        return _times.toArray(new HecTime[0]);
    }

    /**
     * Inserts count times before the element at index, each intervalMinutes after the one before,
     * counting on from the element before index.
     */
    public void resizeWithInterval(int index, int count, int intervalMinutes) {
        HecTime previous = _times.get(index - 1);
        for (int i = 1; i <= count; i++) {
            HecTime t = new HecTime(previous);
            t.addMinutes(intervalMinutes * i);
            _times.add(index + i - 1, t);
        }
    }

    public void setTimeZone(TimeZone timeZone) {
        _timeZone = timeZone;
    }
}
