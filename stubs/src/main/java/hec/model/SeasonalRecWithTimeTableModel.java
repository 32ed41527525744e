// Stand-in for the maker's hec.model.SeasonalRecWithTimeTableModel: date, time and value columns of a seasonal record.
package hec.model;

import java.time.ZoneId;
import java.util.Vector;

/**
 * Column 0 holds the date ("01Oct"), column 1 the 24-hour time ("0600"), the columns after them
 * the values. Times are kept as given, with no change of time zone.
 */
public class SeasonalRecWithTimeTableModel extends SeasonalRecordTableModel {
    public SeasonalRecWithTimeTableModel(String[] columnNames, boolean[] editable) {
        super(columnNames, editable);
    }

    /** The zone the times are shown in; they are kept as given. */
    public SeasonalRecWithTimeTableModel(String[] columnNames, boolean[] editable, ZoneId zone) {
        this(columnNames, editable);
    }

    @Override
    int firstValueColumn() {
        return 2;
    }

    @Override
    void addTimeCells(Vector<Object> row, int seasonalMinutes) {
        row.add(dateText(seasonalMinutes));
        row.add(timeText(seasonalMinutes));
    }

    @Override
    int rowTime(int row) {
        Object time = getValueAt(row, 1);
        boolean blank = time == null || time.toString().trim().isEmpty();
        return seasonalTime(getValueAt(row, 0), blank ? null : time);
    }
}
