// Stand-in for the maker's UI library: cell editor for a date or a 24-hour time.
package rma.swing.table;

import javax.swing.JComponent;

import rma.swing.RmaJ24HourTimeField;
import rma.swing.RmaJCalendarField;

public class RmaDateTimeEditor extends RmaCellEditor {
    private boolean _ignoreTimeZoneAdjustments;

    public RmaDateTimeEditor(RmaJCalendarField field) {
        super((JComponent) field);
    }

    public RmaDateTimeEditor(RmaJ24HourTimeField field) {
        super((JComponent) field);
    }

    /** Dates and times are edited as given, with no change of time zone. */
    public void setIgnoreTimeZoneAdjustments(boolean ignore) {
        _ignoreTimeZoneAdjustments = ignore;
    }
}
