// Stand-in for the maker's hec.heclib.dss.HecTimeSeries: reads and writes DSS time series records.
package hec.heclib.dss;

import hec.heclib.util.HecTime;
import hec.heclib.util.intArrayContainer;
import hec.io.TimeSeriesContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeSet;

import rma.util.RMAConst;

/**
 * A record is read over the time window (all of it when no window or retrieve-all is set),
 * optionally with the value just before and just after. A regular-interval record read over a
 * window has every interval time, missing values where nothing was stored.
 */
public class HecTimeSeries extends HecTimeSeriesBase {
    private HecTime _start;
    private HecTime _end;
    private boolean _readPrevious;
    private boolean _readSubsequent;
    private boolean _retrieveAll;

    public void setTimeWindow(HecTime start, HecTime end) {
        setStartTime(start);
        setEndTime(end);
    }

    public void setStartTime(HecTime start) {
        _start = start == null ? null : new HecTime(start);
    }

    public void setEndTime(HecTime end) {
        _end = end == null ? null : new HecTime(end);
    }

    public void setReadPreviousSubsquent(boolean previous, boolean subsequent) {
        _readPrevious = previous;
        _readSubsequent = subsequent;
    }

    public void setRetrieveAllTimes(boolean all) {
        _retrieveAll = all;
    }

    private boolean windowed() {
        return !_retrieveAll && _start != null && _end != null && _start.isDefined() && _end.isDefined();
    }

    /** The times and values to return, or null when there is no record. */
    private NavigableMap<Integer, Double> select(DssFile.Series s) {
        if (!windowed()) {
            return new java.util.TreeMap<>(s.values);
        }
        int a = _start.getMinutes();
        int b = _end.getMinutes();
        java.util.TreeMap<Integer, Double> out = new java.util.TreeMap<>(s.values.subMap(a, true, b, true));
        if (s.interval > 0 && !s.values.isEmpty()) {
            int offset = Math.floorMod(s.values.firstKey(), s.interval);
            int first = a + Math.floorMod(offset - a, s.interval);
            for (int t = first; t <= b; t += s.interval) {
                out.putIfAbsent(t, DssFile.MISSING);
            }
        }
        if (_readPrevious) {
            Map.Entry<Integer, Double> e = s.values.lowerEntry(a);
            if (e != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        if (_readSubsequent) {
            Map.Entry<Integer, Double> e = s.values.higherEntry(b);
            if (e != null) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /**
     * Reads the record into the container; returns 0, or -1 when there is no such record. A reader
     * given no file or pathname reads the container's.
     */
    public int read(TimeSeriesContainer tsc, boolean removeMissing) {
        if (_fileName == null && _pathname == null) {
            _fileName = tsc.fileName;
            _pathname = tsc.fullName;
        }
        DssFile f = file();
        DssFile.Series s = f == null ? null : f.series(_pathname);
        if (s == null) {
            return -1;
        }
        NavigableMap<Integer, Double> sel = select(s);
        int[] times = new int[sel.size()];
        double[] values = new double[sel.size()];
        int i = 0;
        for (Map.Entry<Integer, Double> e : sel.entrySet()) {
            if (removeMissing && !RMAConst.isValidValue(e.getValue())) {
                continue;
            }
            times[i] = e.getKey();
            values[i++] = e.getValue();
        }
        tsc.set(java.util.Arrays.copyOf(values, i), java.util.Arrays.copyOf(times, i));
        tsc.fullName = _pathname;
        tsc.fileName = _fileName;
        tsc.interval = s.interval;
        tsc.units = s.units;
        tsc.type = s.type;
        String[] parts = DSSPathname.split(_pathname);
        if (parts != null) {
            tsc.watershed = parts[0];
            tsc.location = parts[1];
            tsc.parameter = parts[2];
            tsc.version = parts[5];
        }
        if (windowed()) {
            tsc.startTime = _start.getMinutes();
            tsc.endTime = _end.getMinutes();
        }
        return 0;
    }

    /** Writes the container's values to its pathname in this file; returns 0 on success. */
    public int write(TimeSeriesContainer tsc) {
        DssFile f = file();
        if (f == null) {
            return -1;
        }
        if (tsc.fullName == null) {
            tsc.fullName = _pathname;
        }
        return f.write(tsc);
    }

    /** The stored times of the record within the window; status 0, or -1 without a record. */
    public int getTimes(intArrayContainer times) {
        DssFile f = file();
        DssFile.Series s = f == null ? null : f.series(_pathname);
        if (s == null) {
            return -1;
        }
        NavigableMap<Integer, Double> sel = select(s);
        times.array = sel.keySet().stream().mapToInt(Integer::intValue).toArray();
        times.length = times.array.length;
        return 0;
    }

    /** The sequence numbers of the collection members of a collection pathname. */
    public String[] getCollectionSequenceList(String pathname) {
        DssFile f = file();
        if (f == null) {
            return new String[0];
        }
        String[] want = DSSPathname.split(pathname);
        TreeSet<String> seqs = new TreeSet<>();
        for (String name : f.pathnames()) {
            String[] p = DSSPathname.split(name);
            if (p == null || want == null || !DSSPathname.isaCollectionPath(name)) {
                continue;
            }
            String rest = p[5].substring(p[5].indexOf('|') + 1);
            String wantRest = want[5].contains("|") ? want[5].substring(want[5].indexOf('|') + 1) : want[5];
            if (p[0].equalsIgnoreCase(want[0]) && p[1].equalsIgnoreCase(want[1]) && p[2].equalsIgnoreCase(want[2])
                    && p[4].equalsIgnoreCase(want[4]) && rest.equalsIgnoreCase(wantRest)) {
                seqs.add(p[5].substring(2, p[5].indexOf('|')));
            }
        }
        return seqs.toArray(new String[0]);
    }

    /** The D part (start of the storage block) of a time for an E part: "01JAN2000" style. */
    public static String getDpartFromTime(HecTime time, String ePart) {
        int minutes = getIntervalFromEPart(ePart);
        HecTime t = new HecTime(time);
        int y = t.year();
        int m = t.month();
        if (minutes >= 1440 * 7) {
            m = 1;
        }
        if (minutes >= 1440 * 28) {
            y = y / 10 * 10;
        }
        if (minutes <= 30) {
            return HecTime.juldat(HecTime.iymdjl(y, m, t.day()), 104);
        }
        return HecTime.juldat(HecTime.iymdjl(y, m, 1), 104);
    }
}
