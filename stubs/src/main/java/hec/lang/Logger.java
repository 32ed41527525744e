// Stand-in for the maker's hec.lang.Logger: debug switches by area name, read from system properties.
package hec.lang;

/**
 * Debug output by area: the level of an area is the integer system property
 * "debug.&lt;area&gt;" (0, off, when unset).
 */
public final class Logger {
    private Logger() {
    }

    public static int getDebugLevel(String area) {
        return Integer.getInteger("debug." + area, 0);
    }

    public static boolean canDebug(String area) {
        return getDebugLevel(area) > 0;
    }

    public static void debug(String area, String message) {
        if (canDebug(area)) {
            System.out.println(area + ": " + message);
        }
    }

    public static void warn(String area, String message) {
        System.out.println("Warning (" + area + "): " + message);
    }
}
