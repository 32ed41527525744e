// Stand-in for the maker's hec.model.SeasonalRecordTableModel: a date column and value columns of a seasonal record.
package hec.model;

import hec.data.ParamDouble;
import hec.heclib.util.HecTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rma.util.RMAConst;

/**
 * Column 0 holds dates of the year as "ddMmm" text (e.g. "01Oct"), the columns after it values
 * as ParamDouble values (one column a curve of a SeasonalRecordExt). Rows are shown from the
 * given start of the year on and stored in time order; a date stands for its 0000 hour.
 */
public class SeasonalRecordTableModel extends PairedValuesExtTableModel {
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
        "Oct", "Nov", "Dec"};
    private static final Pattern DATE = Pattern.compile("(\\d{1,2})\\s*([A-Za-z]{3})[A-Za-z]*(?:\\s*(\\d{1,2}):?(\\d{2}))?");

    /** A "Date" and a "Value" column. */
    public SeasonalRecordTableModel() {
        this(new String[] {"Date", "Value"}, new boolean[] {true, true});
    }

    public SeasonalRecordTableModel(String[] columnNames, boolean[] editable) {
        super(columnNames, editable);
    }

    /** The first value column. */
    int firstValueColumn() {
        return 1;
    }

    @Override
    boolean isNumericColumn(int col) {
        return col >= firstValueColumn();
    }

    /** Shows the record's values, from the start of the year ("01Oct" or "01Oct 0000") on. */
    public void setSeasonalRecord(SeasonalRecord sr, String startOfYear) {
        int n = sr == null ? 0 : sr.size();
        double[][] values = new double[n][1];
        for (int i = 0; i < n; i++) {
            values[i][0] = sr.getValue(i);
        }
        fill(n == 0 ? new int[0] : sr.getTimeArray(), values, sr == null ? -1 : sr.parameterId(),
                sr == null ? getUnitSystem() : sr.getUnitSystem(), startOfYear);
    }

    /** Shows the record's curves, one a value column, from the start of the year on. */
    public void setSeasonalRecord(SeasonalRecordExt sre, String startOfYear) {
        int n = sre == null ? 0 : sre.size();
        fill(n == 0 ? new int[0] : sre.getTimeArray(), n == 0 ? new double[0][] : sre.getDataArray(),
                sre == null ? -1 : sre.parameterId(), sre == null ? getUnitSystem() : sre.getUnitSystem(),
                startOfYear);
    }

    /** Puts the rows with a date and a first value into the record, in time order. */
    public void storeData(SeasonalRecord sr) {
        List<double[]> rows = rows(1);
        int[] times = new int[rows.size()];
        double[] values = new double[rows.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = (int) rows.get(i)[0];
            values[i] = rows.get(i)[1];
        }
        sr.setArrays(times, values);
        sr.setUnitSystem(getUnitSystem());
        if (getColumnParameter(firstValueColumn()) >= 0) {
            sr.setParameterId(getColumnParameter(firstValueColumn()));
        }
    }

    /** Puts the rows with a date and every value into the record's curves, in time order. */
    public void storeData(SeasonalRecordExt sre) {
        int curves = Math.max(0, getColumnCount() - firstValueColumn());
        List<double[]> rows = rows(curves);
        int[] times = new int[rows.size()];
        double[][] values = new double[rows.size()][];
        for (int i = 0; i < times.length; i++) {
            times[i] = (int) rows.get(i)[0];
            values[i] = java.util.Arrays.copyOfRange(rows.get(i), 1, curves + 1);
        }
        sre.setArrays(times, values);
        String[] labels = new String[curves];
        for (int c = 0; c < curves; c++) {
            labels[c] = getColumnName(firstValueColumn() + c);
        }
        sre.setCurveLabels(labels);
        sre.setUnitSystem(getUnitSystem());
        if (getColumnParameter(firstValueColumn()) >= 0) {
            sre.setParameterId(getColumnParameter(firstValueColumn()));
        }
    }

    /**
     * The first row is the start of the year (its value blank when the record has none there); the table
     * keeps the rows it shows: those below the record's are left blank.
     */
    private void fill(int[] times, double[][] values, int paramId, int unitSystem, String startOfYear) {
        int shown = getRowCount();
        clearAll();
        int[] params = new int[getColumnCount()];
        java.util.Arrays.fill(params, paramId);
        for (int c = 0; c < firstValueColumn() && c < params.length; c++) {
            params[c] = -1;
        }
        setColumnParameters(params);
        super.setUnitSystem(unitSystem);
        int start = startOfYear == null ? Integer.MIN_VALUE : seasonalTime(startOfYear, null);
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            if (start == Integer.MIN_VALUE || times[i] >= start) {
                order.add(i);
            }
        }
        for (int i = 0; i < times.length; i++) {
            if (start != Integer.MIN_VALUE && times[i] < start) {
                order.add(i);
            }
        }
        Vector<Vector<Object>> v = new Vector<>();
        for (int i : order) {
            Vector<Object> row = new Vector<>();
            addTimeCells(row, times[i]);
            for (int c = 0; c < values[i].length && firstValueColumn() + c < getColumnCount(); c++) {
                row.add(RMAConst.isValidValue(values[i][c]) ? new ParamDouble(values[i][c], paramId, unitSystem) : null);
            }
            v.add(row);
        }
        if (start != Integer.MIN_VALUE && (order.isEmpty() || times[order.get(0)] != start)) {
            Vector<Object> first = new Vector<>();
            addTimeCells(first, start);
            v.add(0, first);
        }
        while (v.size() < shown) {
            v.add(new Vector<>());
        }
        replaceRows(v);
    }

    /** The date cell (and, in subclasses, the time cell) of a seasonal time. */
    void addTimeCells(Vector<Object> row, int seasonalMinutes) {
        row.add(dateText(seasonalMinutes));
    }

    /** The seasonal time of a row, or Integer.MIN_VALUE when its date is blank or unreadable. */
    int rowTime(int row) {
        return seasonalTime(getValueAt(row, 0), null);
    }

    /** [time, value...] of the rows with a time and the first `curves` values, in time order. */
    private List<double[]> rows(int curves) {
        List<double[]> out = new ArrayList<>();
        for (int r = 0; r < getRowCount(); r++) {
            int t = rowTime(r);
            if (t == Integer.MIN_VALUE) {
                continue;
            }
            double[] row = new double[curves + 1];
            row[0] = t;
            boolean ok = true;
            for (int c = 0; c < curves; c++) {
                row[c + 1] = cellValue(r, firstValueColumn() + c);
                ok &= RMAConst.isValidValue(row[c + 1]);
            }
            if (ok) {
                out.add(row);
            }
        }
        out.sort((a, b) -> Double.compare(a[0], b[0]));
        return out;
    }

    static String dateText(int seasonalMinutes) {
        int[] ymd = new int[3];
        HecTime.jliymd(Math.floorDiv(seasonalMinutes, 1440), ymd);
        return String.format(Locale.ROOT, "%02d%s", ymd[2], MONTHS[ymd[1] - 1]);
    }

    static String timeText(int seasonalMinutes) {
        int m = Math.floorMod(seasonalMinutes, 1440);
        return String.format(Locale.ROOT, "%02d%02d", m / 60, m % 60);
    }

    /**
     * The seasonal time of a date cell (text "01Oct" or "01Oct 0600", a HecTime, a Date or
     * minutes as an Integer) plus a time cell when given; Integer.MIN_VALUE when unreadable.
     */
    static int seasonalTime(Object date, Object time) {
        int day;
        int minutes = 0;
        if (date instanceof HecTime) {
            HecTime t = (HecTime) date;
            if (!t.isDefined()) {
                return Integer.MIN_VALUE;
            }
            day = HecTime.iymdjl(1900, t.month(), t.day());
            minutes = t.minutesSinceMidnight();
        } else if (date instanceof Integer) {
            return seasonalTime(new HecTime((Integer) date, 1), time);
        } else if (date instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) date);
            day = HecTime.iymdjl(1900, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        } else if (date != null) {
            Matcher m = DATE.matcher(date.toString().trim());
            if (!m.matches()) {
                return Integer.MIN_VALUE;
            }
            int month = -1;
            for (int i = 0; i < MONTHS.length; i++) {
                if (MONTHS[i].equalsIgnoreCase(m.group(2))) {
                    month = i + 1;
                }
            }
            if (month < 0) {
                return Integer.MIN_VALUE;
            }
            day = HecTime.iymdjl(1900, month, Integer.parseInt(m.group(1)));
            if (m.group(3) != null) {
                minutes = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
            }
        } else {
            return Integer.MIN_VALUE;
        }
        if (time != null) {
            int tm = timeMinutes(time);
            if (tm == Integer.MIN_VALUE) {
                return Integer.MIN_VALUE;
            }
            minutes = tm;
        }
        return day * 1440 + minutes;
    }

    /** Minutes after midnight of a time cell ("0600", "06:00", "2400", a HecTime or a Date). */
    static int timeMinutes(Object time) {
        if (time instanceof HecTime) {
            HecTime t = (HecTime) time;
            return t.isDefined() ? t.minutesSinceMidnight() : Integer.MIN_VALUE;
        }
        if (time instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) time);
            return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        }
        if (time instanceof Integer) {
            return (Integer) time;
        }
        String s = time == null ? "" : time.toString().trim().replace(":", "");
        if (!s.matches("\\d{1,4}")) {
            return Integer.MIN_VALUE;
        }
        int v = Integer.parseInt(s);
        return (v / 100) * 60 + v % 100;
    }
}
