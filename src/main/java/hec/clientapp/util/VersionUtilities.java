/*
 * Reads an application's version properties through RMAIO for a given class, and either logs the
 * version and date or returns the version string.
 */
package hec.clientapp.util;

import com.google.common.flogger.FluentLogger;

import java.util.Properties;

import rma.util.RMAIO;

public class VersionUtilities {

    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

    private VersionUtilities() {
    }

    /**
     * Logs the version and the date separately, each only when present, and logs nothing when no
     * properties are found.
     */
    public static void printVersionInformationFor(String appName, Class<?> resourceClass) {
        Properties version = RMAIO.getAppVersionProperties(resourceClass);
        String versionString;
        String versionDate;

        if (version != null) {
            versionString = version.getProperty("fullVersion");
            versionDate = version.getProperty("versionDate");

            if (versionString != null) {
                LOGGER.atInfo().log("%s Version: %s", appName, versionString);
            }

            if (versionDate != null) {
                LOGGER.atInfo().log("%s Date: %s", appName, versionDate);
            }
        }

    }

    /**
     * Returns "unknown" only when no properties are found; if properties exist but have no
     * fullVersion entry, the result is null.
     */
    public static String getApplicationVersion(Class<?> resourceClass) {
        Properties version = RMAIO.getAppVersionProperties(resourceClass);
        String versionString = "unknown";

        if (version != null) {
            versionString = version.getProperty("fullVersion");
        }

        return versionString;
    }

}
