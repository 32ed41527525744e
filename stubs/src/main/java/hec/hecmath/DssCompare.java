// Stand-in for the maker's hec.hecmath.DssCompare: compares the time series of two DSS files and writes a report.
package hec.hecmath;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import rma.util.RMAConst;

/**
 * The report: "Watershed:" and "#" header lines (one "# Dss path parts: F tolerance: T" a
 * filter), a "Type:" line, one delimited row a compared record (type, pathname, maximum
 * absolute difference, mean difference, RMS difference), then "Summary" and its text. A filter
 * starting with "/" is a pathname pattern ("*" wild), any other is text the pathname contains;
 * with no filters every record is compared against the first tolerance (0 when none).
 */
public class DssCompare {
    private final String _watershed;
    private final String _alternative;

    public DssCompare(String watershedName, String alternativeName) {
        _watershed = watershedName;
        _alternative = alternativeName;
    }

    /**
     * Compares the records of dssFile with those of referenceDssFile from startTime to endTime
     * and writes the report to outputFile. With listAll every compared record gets a row, else
     * only those over their tolerance and those missing from the reference. With append the
     * report is added to the end of the file. Returns the number of records over tolerance, or
     * -1 when the report cannot be written.
     */
    public int getDataSetResults(String dssFile, String referenceDssFile, String startTime, String endTime,
            String outputFile, String[] filters, double[] tolerances, boolean listAll, String delimiter,
            boolean append) {
        String[] f = filters == null ? new String[0] : filters;
        double defaultTol = tolerances != null && tolerances.length > 0 ? tolerances[0] : 0.0;
        HecDSSUtilities catalog = new HecDSSUtilities();
        if (catalog.setDSSFileName(dssFile, true) != 0) {
            return -1;
        }
        Map<String, Double> records = new LinkedHashMap<>();
        for (String path : catalog.getCatalog(true, null)) {
            if (f.length == 0) {
                records.putIfAbsent(path, defaultTol);
            }
            for (int i = 0; i < f.length; i++) {
                if (matches(path, f[i])) {
                    records.putIfAbsent(path, tolerances != null && i < tolerances.length ? tolerances[i] : defaultTol);
                    break;
                }
            }
        }
        catalog.close();
        HecTime start = new HecTime(startTime);
        HecTime end = new HecTime(endTime);
        String d = delimiter == null ? "\t" : delimiter;
        int over = 0;
        int same = 0;
        int missing = 0;
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, Double> e : records.entrySet()) {
            TimeSeriesContainer a = read(dssFile, e.getKey(), start, end);
            TimeSeriesContainer b = read(referenceDssFile, e.getKey(), start, end);
            if (a == null) {
                continue;
            }
            String type;
            double[] stats = b == null ? null : differences(a, b);
            if (stats == null) {
                type = "Missing";
                missing++;
            } else if (stats[0] > e.getValue()) {
                type = "Different";
                over++;
            } else {
                type = "Same";
                same++;
            }
            if (listAll || !"Same".equals(type)) {
                rows.append(type).append(d).append(e.getKey()).append(d);
                if (stats == null) {
                    rows.append("NaN").append(d).append("NaN").append(d).append("NaN");
                } else {
                    rows.append(fmt(stats[0])).append(d).append(fmt(stats[1])).append(d).append(fmt(stats[2]));
                }
                rows.append('\n');
            }
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(outputFile, append))) {
            out.println("Watershed: " + _watershed);
            out.println("#Alternative: " + _alternative);
            out.println("#File: " + dssFile);
            out.println("#Reference File: " + referenceDssFile);
            out.println("#Time Window: " + startTime + " - " + endTime);
            for (int i = 0; i < f.length; i++) {
                double tol = tolerances != null && i < tolerances.length ? tolerances[i] : defaultTol;
                out.println("# Dss path parts: " + f[i] + " tolerance: " + tol);
            }
            out.println();
            out.println("Type:" + d + "Pathname" + d + "Max Abs Diff" + d + "Avg Diff" + d + "RMS Diff");
            out.print(rows);
            out.println();
            out.println("Summary");
            out.println("Records compared: " + (over + same + missing));
            out.println("Records within tolerance: " + same);
            out.println("Records over tolerance: " + over);
            out.println("Records missing from the reference: " + missing);
        } catch (IOException ex) {
            return -1;
        }
        return over;
    }

    private static boolean matches(String path, String filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        if (filter.startsWith("/")) {
            String[] p = path.split("/", -1);
            String[] q = filter.split("/", -1);
            if (p.length != q.length) {
                return false;
            }
            for (int i = 0; i < p.length; i++) {
                String re = ("\\Q" + q[i].toUpperCase(Locale.ROOT) + "\\E").replace("*", "\\E.*\\Q");
                if (!q[i].isEmpty() && !p[i].toUpperCase(Locale.ROOT).matches(re)) {
                    return false;
                }
            }
            return true;
        }
        return path.toUpperCase(Locale.ROOT).contains(filter.toUpperCase(Locale.ROOT));
    }

    private static TimeSeriesContainer read(String file, String path, HecTime start, HecTime end) {
        HecTimeSeries ts = new HecTimeSeries();
        if (ts.setDSSFileName(file, true) != 0) {
            return null;
        }
        ts.setPathname(path);
        if (start.isDefined() && end.isDefined()) {
            ts.setTimeWindow(start, end);
        }
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        int status = ts.read(tsc, false);
        ts.close();
        return status == 0 ? tsc : null;
    }

    /** Max |a-b|, mean (a-b) and RMS of (a-b) over the times both hold valid values; null when none. */
    private static double[] differences(TimeSeriesContainer a, TimeSeriesContainer b) {
        Map<Integer, Double> ref = new LinkedHashMap<>();
        for (int i = 0; i < b.numberValues; i++) {
            ref.put(b.times[i], b.values[i]);
        }
        double max = 0.0;
        double sum = 0.0;
        double sq = 0.0;
        int n = 0;
        for (int i = 0; i < a.numberValues; i++) {
            Double r = ref.get(a.times[i]);
            boolean va = RMAConst.isValidValue(a.values[i]);
            boolean vb = r != null && RMAConst.isValidValue(r);
            if (va != vb) {
                max = Double.POSITIVE_INFINITY;
                continue;
            }
            if (!va) {
                continue;
            }
            double diff = a.values[i] - r;
            max = Math.max(max, Math.abs(diff));
            sum += diff;
            sq += diff * diff;
            n++;
        }
        if (n == 0 && max == 0.0) {
            return ref.isEmpty() ? null : new double[] {0.0, 0.0, 0.0};
        }
        return new double[] {max, n == 0 ? 0.0 : sum / n, n == 0 ? 0.0 : Math.sqrt(sq / n)};
    }

    private static String fmt(double v) {
        return Double.isInfinite(v) ? "Infinity" : String.format(Locale.ROOT, "%.6g", v);
    }
}
