// Stand-in for the maker's plot library: a seasonal curve from a table whose x column holds dates in the
// year ("01JAN"); the dates become minutes from January 1.
package hec.gfx2d;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;

public class SimpleJTableSeasonalData extends SimpleJTableData {
    private static final DateTimeFormatter DAY_MONTH = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("ddMMMyyyy").toFormatter(Locale.US);

    public SimpleJTableSeasonalData() {
        _xAxisType = 2;
    }

    @Override
    protected double cellValue(Object v, int column) {
        double d = super.cellValue(v, column);
        if (!Double.isNaN(d) || v == null) {
            return d;
        }
        try {
            LocalDate date = LocalDate.parse(v.toString().trim().substring(0, 5) + "2001", DAY_MONTH);
            return (date.getDayOfYear() - 1) * 1440.0;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
