// Stand-in for the maker's hec.heclib.dss.HecTimeSeriesBase: the regular intervals of DSS time series.
package hec.heclib.dss;

import hec.heclib.util.Heclib;

public class HecTimeSeriesBase extends HecDataManager {
    /** The interval in minutes of a regular-interval E part, or 0 when it is not one. */
    public static int getIntervalFromEPart(String ePart) {
        int[] secs = new int[1];
        int[] status = new int[1];
        Heclib.zgintl(secs, ePart, new int[1], status);
        return status[0] == 0 ? secs[0] / 60 : 0;
    }

    /** The E part of an interval in minutes, or "IR-MONTH" for an irregular one. */
    public static String getEPartFromInterval(int minutes) {
        int[] status = new int[1];
        String ePart = Heclib.intervalToEPart(minutes * 60, status);
        return status[0] == 0 ? ePart : "IR-MONTH";
    }
}
