// Stand-in for the maker's hec.heclib.util.Heclib DSS library calls: settings, queries and the regular-interval table.
package hec.heclib.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Heclib {
    /** Regular-interval E parts and their length in seconds, shortest first. */
    private static final Map<String, Integer> INTERVALS = new LinkedHashMap<>();
    private static final Map<String, Integer> INT_SETTINGS = new HashMap<>();
    private static final Map<String, String> STRING_SETTINGS = new HashMap<>();

    static {
        int[] minutes = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30};
        for (int m : minutes) {
            INTERVALS.put(m + "MIN", m * 60);
        }
        int[] hours = {1, 2, 3, 4, 6, 8, 12};
        for (int h : hours) {
            INTERVALS.put(h + "HOUR", h * 3600);
        }
        INTERVALS.put("1DAY", 86400);
        INTERVALS.put("1WEEK", 7 * 86400);
        INTERVALS.put("TRI-MONTH", 10 * 86400);
        INTERVALS.put("SEMI-MONTH", 15 * 86400);
        INTERVALS.put("1MON", 30 * 86400);
        INTERVALS.put("1YEAR", 365 * 86400);
        INT_SETTINGS.put("ALLV", 7);
        STRING_SETTINGS.put("VERS", "7-stand-in");
        STRING_SETTINGS.put("DATE", "2024-01-01");
    }

    private Heclib() {
    }

    /** Sets a library parameter to a string or number. */
    public static void zset(String param, String cval, int ival) {
        String key = param.trim().toUpperCase(Locale.US);
        INT_SETTINGS.put(key, ival);
        STRING_SETTINGS.put(key, cval);
    }

    /** Reads a library parameter into its string and number. */
    public static void zquery(String param, stringContainer cval, int[] ival) {
        String key = param.trim().toUpperCase(Locale.US);
        cval.string = STRING_SETTINGS.getOrDefault(key, "");
        ival[0] = INT_SETTINGS.getOrDefault(key, 0);
    }

    /**
     * The length in seconds of a regular-interval E part; status 0 when the E part is a regular
     * interval, else 1.
     */
    public static void zgintl(int[] intervalSeconds, String ePart, int[] numberValues, int[] status) {
        Integer secs = ePart == null ? null : INTERVALS.get(ePart.trim().toUpperCase(Locale.US));
        if (secs == null) {
            status[0] = 1;
            return;
        }
        intervalSeconds[0] = secs;
        numberValues[0] = secs >= 86400 ? 365 * 86400 / Math.min(secs, 365 * 86400) : 86400 / secs;
        status[0] = 0;
    }

    /** The regular-interval E part of a length in seconds; status 0 when it is one, else 1. */
    public static String intervalToEPart(int intervalSeconds, int[] status) {
        for (Map.Entry<String, Integer> e : INTERVALS.entrySet()) {
            if (e.getValue() == intervalSeconds) {
                status[0] = 0;
                return e.getKey();
            }
        }
        status[0] = 1;
        return "";
    }
}
