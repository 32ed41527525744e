// Stand-in for the maker's UI library: panel with a date field and a time field; times are kept in a data
// time zone and shown in a display time zone.
package rma.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

public class DateTimePanel extends RmaJPanel {
    private final RmaJCalendarField _dateField;
    private final RmaJ24HourTimeField _timeField = new RmaJ24HourTimeField();
    private final JLabel _timeLabel;
    private TimeZone _displayTimeZone = RmaJFrame.getTimeZone();
    private TimeZone _dataTimeZone = RmaJFrame.getTimeZone();
    private boolean _beginningOfDay = true;
    private HecTimeArray _times;

    /** orientation is SwingConstants.VERTICAL or HORIZONTAL; labels may be null. */
    public DateTimePanel(int orientation, String dateLabel, String timeLabel, String dateFormat) {
        super(new GridBagLayout());
        _dateField = new RmaJCalendarField(dateFormat == null ? "DDMMMYYYY" : dateFormat, "");
        _timeLabel = new JLabel(timeLabel == null ? "" : timeLabel);
        boolean vertical = orientation == SwingConstants.VERTICAL;
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 2, 5);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        if (dateLabel != null && !dateLabel.isEmpty()) {
            add(new JLabel(dateLabel), c);
            c.gridx++;
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(_dateField, c);
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        if (vertical) {
            c.gridx = 0;
            c.gridy = 1;
        } else {
            c.gridx++;
        }
        if (!_timeLabel.getText().isEmpty()) {
            add(_timeLabel, c);
            c.gridx++;
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        add(_timeField, c);
    }

    public void showTimeAsBeginningOfDay(boolean beginning) {
        _beginningOfDay = beginning;
    }

    public void setTimeFieldVisible(boolean visible) {
        _timeField.setVisible(visible);
        _timeLabel.setVisible(visible);
    }

    /** The zone times are shown in. */
    public void setTimeZone(TimeZone tz) {
        _displayTimeZone = tz == null ? RmaJFrame.getTimeZone() : tz;
    }

    public TimeZone getTimeZone() {
        return _displayTimeZone;
    }

    /** As setTimeZone: the zone times are shown in. */
    public void setDisplayTimeZone(TimeZone tz) {
        setTimeZone(tz);
    }

    /** The zone of the times given to and read from the panel. */
    public void setDataTimeZone(TimeZone tz) {
        _dataTimeZone = tz == null ? RmaJFrame.getTimeZone() : tz;
    }

    /** Shows the time, which is in the zone given (the data zone when null). */
    public void setDateTime(HecTime time, TimeZone timeZone) {
        if (timeZone != null) {
            _dataTimeZone = timeZone;
        }
        HecTimeArray a = new HecTimeArray(1);
        a.set(0, time == null ? new HecTime() : time);
        setDateTime(a);
    }

    public void setDateTime(HecTimeArray times) {
        _times = times;
        fillPanel();
    }

    /** Fills the fields from the time last set. */
    public void fillPanel() {
        HecTime t = _times == null || _times.numberElements() == 0 ? null : _times.element(0);
        if (t == null || !t.isDefined()) {
            clear();
            return;
        }
        HecTime shown = HecTime.convertToTimeZone(t, _dataTimeZone, _displayTimeZone);
        shown.showTimeAsBeginningOfDay(_beginningOfDay);
        _dateField.setText(shown.date(104));
        _timeField.setText(shown.getTime(false));
    }

    /** The time in the fields, in the data zone (undefined when the fields hold none). */
    public HecTimeArray getDateTime() {
        HecTime t = new HecTime();
        String time = _timeField.isVisible() ? getTimeUnconverted() : "";
        if (t.set(getDateUnconverted(), time.isEmpty() ? "0000" : time) == 0) {
            t = HecTime.convertToTimeZone(t, _displayTimeZone, _dataTimeZone);
        }
        HecTimeArray a = new HecTimeArray(1);
        a.set(0, t);
        return a;
    }

    /** Enter in the date or time field. */
    public void addActionListener(java.awt.event.ActionListener l) {
        _dateField.addActionListener(l);
        _timeField.addActionListener(l);
    }

    /** Focus changes of the date and time fields. */
    public void addDateTimeFocusListener(java.awt.event.FocusListener l) {
        _dateField.addFocusListener(l);
        _timeField.addFocusListener(l);
    }

    public String getDateUnconverted() {
        return _dateField.getText().trim();
    }

    public String getTimeUnconverted() {
        return _timeField.getText().trim();
    }

    public void clear() {
        _dateField.setText("");
        _timeField.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        _dateField.setEnabled(enabled);
        _timeField.setEnabled(enabled);
    }
}
