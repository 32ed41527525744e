// Stand-in for the maker's UI library: a date field and a time field read together as one time.
package rma.swing;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

public class DateTimeGroup {
    private final RmaJCalendarField _date;
    private final RmaJ24HourTimeField _time;

    public DateTimeGroup(RmaJCalendarField date, RmaJ24HourTimeField time) {
        _date = date;
        _time = time;
    }

    /** One time, undefined when the fields don't hold a date. */
    public HecTimeArray getDateTime() {
        HecTimeArray a = new HecTimeArray(1);
        HecTime t = new HecTime();
        t.set(_date.getText().trim(), _time.getText().trim());
        a.set(0, t);
        return a;
    }
}
