// Stand-in for the maker's UI library: renders a time (HecTime, HecTimeArray, minutes as an Integer, or
// Date) as its date (type 0, in a date pattern) or its 24-hour time (type 1).
package rma.swing.table;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.table.DefaultTableCellRenderer;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

public class RmaDateTimeRenderer extends DefaultTableCellRenderer {
    private final int _type;
    private final String _pattern;
    private boolean _ignoreTimeZoneAdjustments;

    public RmaDateTimeRenderer(int type) {
        this(type, type == 0 ? "ddMMMyyyy" : "HHmm");
    }

    public RmaDateTimeRenderer(int type, String pattern) {
        _type = type;
        _pattern = pattern;
    }

    /** Times are shown as given, with no change of time zone. */
    public void setIgnoreTimeZoneAdjustments(boolean ignore) {
        _ignoreTimeZoneAdjustments = ignore;
    }

    @Override
    protected void setValue(Object value) {
        HecTime t = null;
        if (value instanceof HecTimeArray) {
            HecTimeArray a = (HecTimeArray) value;
            t = a.numberElements() > 0 ? a.element(0) : null;
        } else if (value instanceof HecTime) {
            t = (HecTime) value;
        } else if (value instanceof Integer) {
            t = new HecTime((Integer) value, 1);
        } else if (value instanceof Date) {
            SimpleDateFormat f = new SimpleDateFormat(_type == 0 ? _pattern : "HHmm", Locale.US);
            setText(f.format((Date) value).toUpperCase());
            return;
        }
        if (t == null) {
            setText(value == null ? "" : value.toString());
        } else if (!t.isDefined()) {
            setText("");
        } else if (_type == 0) {
            java.time.format.DateTimeFormatter f = java.time.format.DateTimeFormatter
                    .ofPattern(_pattern.replace('D', 'd').replace('Y', 'y'), Locale.US);
            setText(f.format(t.getLocalDateTime()).toUpperCase());
        } else {
            setText(t.getTime(false));
        }
    }
}
