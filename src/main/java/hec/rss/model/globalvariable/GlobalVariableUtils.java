/*
 * Static helpers for global variables. They build display labels and keys from scalar, string and
 * table variables, convert text into typed scalar values, and form DSS pathnames and filenames.
 * tableValuesKey feeds buildPathname, and parseValue hands month text to parseMonth. No helper
 * keeps state between calls.
 */
package hec.rss.model.globalvariable;

import hec.clientapp.util.DssDefaultFileVersionInfo;
import hec.clientapp.util.DssUtilities;
import hec.clientapp.util.DssVersion;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.DayOfWeek;
import hec.rss.model.NameValuePair;

import java.time.DateTimeException;
import java.time.LocalTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class GlobalVariableUtils {
    private GlobalVariableUtils() {
        // Prevent construction of this class.
    }

    /**
     * Returns the scalar data type label, with "-Selection" appended for selection variables, e.g.
     * "Integer-Selection"; null input gives null.
     */
    public static String scalarTypeName(ScalarGlobalVariable var){
        if (var == null)
            return null;
        String n = var.getDataType().toString();
        if (var.isSelection()){
            n += "-Selection";
        }
        return n;
    }

    /**
     * Expects a non-null variable and gives either "Selection" or an empty label.
     */
    public static String stringSelectionLabel(StringGlobalVariable var) {

        if (var.isSelection()){
            return "Selection";
        }
        return "";
    }

    /**
     * Joins the independent values, then the dependent values, with "-"; null values leave empty
     * segments. For example, independents A and B with dependent C give "A-B-C", while no
     * independents with dependent C give "-C". A null variable gives an empty key.
     */
    public static String tableValuesKey(TableGlobalVariable var){
        StringBuilder bldr = new StringBuilder();
        if (var != null){
            List<NameValuePair<String>> independent = var.getIndependentList();
            List<NameValuePair<String>> dependant = var.getDependentList();
            int k;
            for (k=0; k < independent.size(); ++k){
                if (k > 0)
                    bldr.append("-");
                NameValuePair nvp = independent.get(k);
                String value;
                if ((value = (String)nvp.getValue()) != null){
                    bldr.append(value);
                }
            }
            for (k=0; k < dependant.size(); ++k){
                bldr.append("-");
                NameValuePair nvp = dependant.get(k);
                String value;
                if ((value = (String)nvp.getValue()) != null){
                    bldr.append(value);
                }
            }
        }
        return bldr.toString();
    }
    public static final String SEASONAL_DATE = "Seasonal Date";
    public static final String DATE = "Date";

    /**
     * Converts trimmed text to the Java value for the given scalar type, or to null when it
     * cannot; null text gives null.
     */
    public static Object parseValue(RunTimeStep step,
                                    RunTimeWindow window,
                                    String value,
                                    ScalarDataType dataType) {
        if (value == null) {
            return null;
        }
        String val = value != null ? value.toString().trim() : value;
        switch (dataType) {
            case INTEGER: {
                // Accept either integer or floating point values here.
                int i = RMAIO.parseInt(val);
                // When the int parse gives an invalid value, the double parse is tried and cast to
                // int, which truncates toward zero, e.g. 2.7 becomes 2 and -2.7 becomes -2.
                if (RMAConst.isValidValue(i)) {
                    return Integer.valueOf(i);
                } else {
                    double dbl = RMAIO.parseDouble(val);
                    if (RMAConst.isValidValue(dbl)) {
                        return Integer.valueOf((int) dbl);
                    } else {
                        return null;
                    }
                }
            }
            case DOUBLE: {
                double d = RMAIO.parseDouble(val);
                if (RMAConst.isValidValue(d)) {
                    return Double.valueOf(d);
                } else {
                    return null;
                }
            }
            case BOOLEAN: {
                // The untrimmed text is read as a number first, and any nonzero number means true.
                // Otherwise the trimmed text is true only if it equals "true", ignoring case.
                int i = RMAIO.parseInt(value);
                if (RMAConst.isValidValue(i)) {
                    return Boolean.valueOf(i != 0);
                } else {
                    return Boolean.parseBoolean(val);
                }
            }
            case DATE: {
                // The HecTime is returned whether or not it parsed to a defined date.
                HecTime hecTime = new HecTime(val);
                return hecTime;

            }

            case SEASONAL_DATE: {
                // Without a step or window the year defaults to 1900; a step's time takes
                // precedence over the window start.
                int year = 1900;
                if (step != null) {
                    year = step.getHecTime().year();
                } else if (window != null) {
                    year = window.getStartTime().year();
                }
                String[] dateParts = val.split("-");
                // Text with no "-" gets the year appended directly, e.g. "15Mar" with year 1900
                // becomes "15Mar1900". An undefined date falls through to the break and gives
                // null.
                if (dateParts.length < 2) {
                    val += year;
                }
                HecTime hecTime = new HecTime(val);
                if (hecTime.isDateDefined()) {
                    return hecTime;
                }
            }
            break;

            case DATEANDTIME: {
                HecTime dateTime = new HecTime(val);
                if (dateTime.isDefined()) {
                    return dateTime;
                }
            }
            break;

            case MONTHOFYEAR: {
                return parseMonth(val);
            }
            case TIME: {
                // The integer is zero-padded to four digits and read as HHmm, e.g. 930 becomes
                // "0930", which is 09:30. Values such as 2500 that are not clock times give null.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmm");
                int time = RMAIO.parseInt(val);

                if (RMAConst.isValidValue(time)) {
                    val = String.format("%04d", time);
                    LocalTime localTime;
                    try {
                        localTime = LocalTime.parse(val, formatter);
                        return localTime;
                    } catch (DateTimeParseException dtex) {
                        // If the HHmm pattern fails, the same padded text is tried with the ISO
                        // local time format before null is returned.
                        try {
                            localTime = LocalTime.parse(val);
                            return localTime;
                        } catch (DateTimeParseException isoEx) {
                            return null;
                        }
                    }
                }
                break;
            }
            case DAYOFWEEK: {
                // A day name is tried first, then the text as a day index.
                DayOfWeek day = DayOfWeek.parse(val);
                if (day == null) {
                    day = DayOfWeek.ofIndex(RMAIO.parseInt(val));
                }
                return day;
            }
        }
        return null;
    }

    /**
     * Builds a DSS pathname whose B part is fPart, whose C part is the table's values key and
     * whose F part is the table type label; a null variable gives an empty string.
     */
    public static String buildPathname(TableGlobalVariable variable, String fPart) {
        if (variable == null) {
            return "";
        }
        DSSPathname pathname = new DSSPathname();
        pathname.setBPart(fPart);
        pathname.setCPart(tableValuesKey(variable));
        pathname.setFPart(variable.getTableType().toString());
        return pathname.getPathname();
    }

    /**
     * Strives to be lenient with month names or numbers.
     *
     * @param numberOrName The month number or name. For example, 1 or January.
     * @return A Month object if the number of name could be parsed. Otherwise,
     * it returns null.
     */
    private static Object parseMonth(String numberOrName) {
        String name = numberOrName.toUpperCase();
        Month month = null;

        try {
            // Exact names match in any case, e.g. "january"; otherwise the text is read as a month
            // number, e.g. "3" gives MARCH.
            month = Month.valueOf(name);
        } catch (IllegalArgumentException exIllegal) {
            try {
                int intMonth = RMAIO.parseInt(numberOrName);
                // Month.of throws DateTimeException for numbers outside 1 to 12, which sends the
                // text on to the prefix search.
                month = Month.of(intMonth);
            } catch (DateTimeException dtex) {

                // Try to find a month whose name starts with the given text.
                Month[] months = Month.values();
                // Months are searched in calendar order and the first prefix match wins, e.g. "ju"
                // gives JUNE ahead of JULY; no match leaves the result null.
                for (int k = 0; k < months.length; ++k) {
                    if (months[k].toString().startsWith(name)) {
                        return months[k];
                    }
                }
            }
        }
        return month;
    }

    /**
     * Uppercases the filename only when the default DSS file version is SIX; otherwise the
     * filename is returned unchanged.
     */
    public static String normalizeForDssVersion(String filename) {
        String name = filename;
        final DssDefaultFileVersionInfo dssFileVersion = DssUtilities.getDefaultDssFileVersion();
        if (dssFileVersion.getDssVersion() == DssVersion.SIX) {
            name = filename.toUpperCase();
        }
        return name;
    }

}
