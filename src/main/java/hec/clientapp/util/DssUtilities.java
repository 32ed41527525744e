/*
 * Static helpers around the Heclib DSS library: one sets the default DSS file version from a
 * system property, and the others query the library for its version, date and default file
 * version. Each query passes a stringContainer and an int array that the library call fills, and
 * the status it returns is not checked.
 */
package hec.clientapp.util;

import com.google.common.flogger.FluentLogger;

import hec.heclib.util.Heclib;
import hec.heclib.util.stringContainer;

public class DssUtilities {

    private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
    private static final String USE_DSS_6_PROPERTY = ".UseDss6";

    private DssUtilities() {
    }

    public static void setupDSSDefaultsForApp(String applicationName)
    {
        // For example, an application named MyApp reads -DMyApp.UseDss6=true.
        String dssVerProperty = applicationName + USE_DSS_6_PROPERTY;
        // Boolean.getBoolean is true only when the property equals "true", ignoring case, so a
        // missing or other value leaves the DSS 7 default.
        if(Boolean.getBoolean(dssVerProperty))
        {
            LOGGER.atInfo().log("%s using DSS 6. ALLV set to 6", applicationName);
            // Set the version of DSS to use DSS 6
            Heclib.zset("ALLV", "", 6);
        }else
        {
            LOGGER.atInfo().log("%s using DSS 7. using DSS 7 (Default). ALLV not set. To override, set -D%s=true", applicationName, dssVerProperty);
        }
    }

    public static String getDssLibraryVersion()
    {
        // Get the dss library version
        String dssLibVersion = "";
        stringContainer dssVerString = new stringContainer();
        int[] status = new int[1];
        // The status array is ignored, so the method returns whatever text the container holds
        // after the call.
        Heclib.zquery("VERS", dssVerString, status);
        dssLibVersion = dssVerString.string;
        return dssLibVersion;
    }

    public static String getDssLibraryDate()
    {
        // Get the dss library date
        String dssDate = "";
        stringContainer dssDateString = new stringContainer();
        int[] status = new int[1];
        Heclib.zquery("DATE", dssDateString, status);
        dssDate = dssDateString.string;
        return dssDate;
    }

    public static DssDefaultFileVersionInfo getDefaultDssFileVersion()
    {
        // Get the default dss file version
        int[] dssVer = new int[1];
        final String defaultFileVersion = "ALLV";
        stringContainer dssVerString = new stringContainer();
        // For "ALLV" the version comes back as a number in the int array, not in the string
        // container.
        Heclib.zquery(defaultFileVersion, dssVerString, dssVer);
        final boolean isDSS6 = (dssVer[0] == 6);

        DssVersion dssVersion;
        // 6 maps to SIX and anything above 7 maps to UNKNOWN; every other value, including 7, 0
        // and negatives, maps to SEVEN. For example, 8 gives UNKNOWN with raw value 8.
        if(isDSS6){
            dssVersion = DssVersion.SIX;
        }else if(dssVer[0] > 7){
            dssVersion = DssVersion.UNKNOWN;
        }else{
            dssVersion = DssVersion.SEVEN;
        }
        return new DssDefaultFileVersionInfo(dssVersion, dssVer[0]);
    }
}
