// Stand-in for the maker's DSS data-file library: a small store of the records of one DSS file.
package hec.heclib.dss;

import hec.io.PairedDataContainer;
import hec.io.TextContainer;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The records of one file, kept by pathname and saved (Java serialization of the record map) after
 * every write. Time series are kept whole under their pathname without the D part; paired data and
 * text under their full pathname.
 */
final class DssFile {
    /** Missing value marker. */
    static final double MISSING = -Float.MAX_VALUE;

    private static final Map<String, DssFile> OPEN = new HashMap<>();

    /** A time series record: values by time in minutes. */
    static final class Series implements Serializable {
        private static final long serialVersionUID = 1L;
        String pathname;
        int interval;
        String units = "";
        String type = "";
        final TreeMap<Integer, Double> values = new TreeMap<>();
    }

    private final File _file;
    private long _loaded = -1;
    private LinkedHashMap<String, Object> _records = new LinkedHashMap<>();

    private DssFile(File file) {
        _file = file;
    }

    /** The store of a file path. */
    static synchronized DssFile get(String path) {
        File f = new File(path).getAbsoluteFile();
        String key;
        try {
            key = f.getCanonicalPath();
        } catch (IOException e) {
            key = f.getPath();
        }
        return OPEN.computeIfAbsent(key, k -> new DssFile(new File(k)));
    }

    boolean exists() {
        return _file.exists();
    }

    @SuppressWarnings("unchecked")
    private void refresh() {
        if (!_file.exists()) {
            return;
        }
        long mod = _file.lastModified();
        if (mod == _loaded) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(_file))) {
            _records = (LinkedHashMap<String, Object>) in.readObject();
            _loaded = mod;
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            _records = new LinkedHashMap<>();
            _loaded = mod;
        }
    }

    private boolean save() {
        try {
            if (_file.getParentFile() != null) {
                _file.getParentFile().mkdirs();
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file))) {
                out.writeObject(_records);
            }
            _loaded = _file.lastModified();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the file when it does not exist. */
    synchronized boolean create() {
        return _file.exists() || save();
    }

    static String seriesKey(String pathname) {
        String[] p = DSSPathname.split(pathname);
        if (p == null) {
            return pathname == null ? "" : pathname.trim().toUpperCase(Locale.US);
        }
        for (int i = 0; i < p.length; i++) {
            p[i] = p[i].trim(); // a part's surrounding blanks do not name another record
        }
        p[3] = "";
        return ("/" + String.join("/", p) + "/").toUpperCase(Locale.US);
    }

    static String fullKey(String pathname) {
        return pathname == null ? "" : pathname.trim().toUpperCase(Locale.US);
    }

    synchronized Series series(String pathname) {
        refresh();
        Object r = _records.get(seriesKey(pathname));
        return r instanceof Series ? (Series) r : null;
    }

    /** Stores the values of a time series, replacing those at the same times. */
    synchronized int write(TimeSeriesContainer tsc) {
        refresh();
        // a record is written only under a full pathname, as the library refuses any other name
        if (tsc.times == null || tsc.values == null || DSSPathname.split(tsc.fullName) == null) {
            return -1;
        }
        String key = seriesKey(tsc.fullName);
        Object old = _records.get(key);
        Series s = old instanceof Series ? (Series) old : new Series();
        s.pathname = tsc.fullName;
        s.interval = tsc.interval;
        s.units = tsc.units == null ? "" : tsc.units;
        s.type = tsc.type == null ? "" : tsc.type;
        int n = Math.min(tsc.numberValues > 0 ? tsc.numberValues : tsc.values.length,
                Math.min(tsc.times.length, tsc.values.length));
        for (int i = 0; i < n; i++) {
            s.values.put(tsc.times[i], tsc.values[i]);
        }
        _records.put(key, s);
        return save() ? 0 : -1;
    }

    synchronized int write(PairedDataContainer pdc) {
        refresh();
        _records.put(fullKey(pdc.fullName), pdc.clone());
        return save() ? 0 : -1;
    }

    synchronized int write(TextContainer text) {
        refresh();
        _records.put(fullKey(text.fullName), text.clone());
        return save() ? 0 : -1;
    }

    /** Removes the record of the pathname (a time series whatever its D part); true when there was one. */
    synchronized boolean delete(String pathname) {
        refresh();
        boolean removed = _records.remove(fullKey(pathname)) != null | _records.remove(seriesKey(pathname)) != null;
        return removed && save();
    }

    synchronized PairedDataContainer pairedData(String pathname) {
        refresh();
        Object r = _records.get(fullKey(pathname));
        return r instanceof PairedDataContainer ? (PairedDataContainer) ((PairedDataContainer) r).clone() : null;
    }

    synchronized TextContainer text(String pathname) {
        refresh();
        Object r = _records.get(fullKey(pathname));
        return r instanceof TextContainer ? (TextContainer) ((TextContainer) r).clone() : null;
    }

    /** The pathnames of the records, time series with an empty D part. */
    synchronized List<String> pathnames() {
        refresh();
        List<String> names = new ArrayList<>();
        for (Object r : _records.values()) {
            if (r instanceof Series) {
                names.add(seriesKey(((Series) r).pathname));
            } else if (r instanceof PairedDataContainer) {
                names.add(fullKey(((PairedDataContainer) r).fullName));
            } else if (r instanceof TextContainer) {
                names.add(fullKey(((TextContainer) r).fullName));
            }
        }
        return names;
    }

    /** Whether a pathname matches a pattern whose parts may be "*" or contain "*". */
    static boolean matches(String pathname, String pattern) {
        String[] p = DSSPathname.split(pathname);
        String[] q = DSSPathname.split(pattern);
        if (p == null || q == null) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            String re = ("\\Q" + q[i].toUpperCase(Locale.US) + "\\E").replace("*", "\\E.*\\Q");
            if (!Pattern.matches(re, p[i].toUpperCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }
}
