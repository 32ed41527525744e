// Stand-in for the maker's UI library: a date field and a time field read together as one time, shown in a display time zone.
package rma.swing;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

public class DateTimeGroup {
    private final RmaJCalendarField _date;
    private final RmaJ24HourTimeField _time;
    private TimeZone _dataTimeZone = RmaJFrame.getTimeZone();
    private TimeZone _displayTimeZone = RmaJFrame.getTimeZone();
    private HecTime _value;

    public DateTimeGroup(RmaJCalendarField date, RmaJ24HourTimeField time) {
        _date = date;
        _time = time;
    }

    /** Shows the time, a wall-clock time in the zone. */
    public void setDateTime(HecTime time, TimeZone zone) {
        if (zone != null) {
            _dataTimeZone = zone;
        }
        _value = time == null ? null : new HecTime(time);
        show();
    }

    /** Shows the time, a wall-clock time gmtOffset hours ahead of GMT. */
    public void setDateTime(HecTime time, int gmtOffset) {
        setDateTime(time, new SimpleTimeZone(gmtOffset * 3600000, "GMT" + (gmtOffset >= 0 ? "+" : "") + gmtOffset));
    }

    /** The zone the fields show times in. */
    public void setDisplayTimeZone(TimeZone zone) {
        HecTime current = read();
        _displayTimeZone = zone == null ? RmaJFrame.getTimeZone() : zone;
        if (current != null && current.isDefined()) {
            _value = current;
        }
        show();
    }

    private void show() {
        if (_value == null || !_value.isDefined()) {
            _date.setText("");
            _time.setText("");
            return;
        }
        HecTime shown = HecTime.convertToTimeZone(_value, _dataTimeZone, _displayTimeZone);
        _date.setText(shown.date(104));
        _time.setText(shown.getTime(false));
    }

    private HecTime read() {
        HecTime t = new HecTime();
        String time = _time.getText().trim();
        if (t.set(_date.getText().trim(), time.isEmpty() ? "0000" : time) == 0) {
            return HecTime.convertToTimeZone(t, _displayTimeZone, _dataTimeZone);
        }
        return t;
    }

    /** One time (in the zone it was given in), undefined when the fields don't hold a date. */
    public HecTimeArray getDateTime() {
        HecTimeArray a = new HecTimeArray(1);
        a.set(0, read());
        return a;
    }
}
