// Stand-in for dssin.exe, the external CE-QUAL-W2 tool that writes the model's input files from DSS records (not rebuilt here).
package w2host;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Run in the W2 model's folder (its path the only argument), as the plug-in runs it before the
 * model: reads dssin.npt there (each value on the line after its label: the DSS file, the number
 * of records, the start date and time, and per record its pathname, the W2 file to write, the
 * interval in minutes and the number of values; then the files holding several flows, each with
 * its flow count, the comma-separated records it takes and its name). Each record is read through
 * the DSS stand-in over the window of those values, and the values it holds there (at its own
 * times) are written as the data lines of its W2 file
 * (JDAY and value, 8 columns each), the W2 days counted from 1 January of the start's year; a file
 * holding several flows gets a column a record. The lines of a file up to its JDAY line stay.
 */
public final class W2DssInStandIn
{
    private W2DssInStandIn()
    {
    }

    public static void main(String[] args) throws IOException
    {
        File dir = new File(args.length > 0 ? args[0].replace("\"", "") : ".");
        List<String> npt = Files.readAllLines(new File(dir, "dssin.npt").toPath());
        int at = 2;
        File dss = new File(npt.get(at).trim());
        dss = dss.isAbsolute() ? dss : new File(dir, dss.getPath());
        int records = Integer.parseInt(npt.get(at += 2).trim());
        HecTime start = new HecTime(npt.get(at += 2).trim(), npt.get(at += 2).trim());
        start.showTimeAsBeginningOfDay(true);
        HecTime january = new HecTime();
        january.setYearMonthDay(start.year(), 1, 1, 0);
        List<double[]> days = new ArrayList<>();
        List<double[]> values = new ArrayList<>();
        for (int r = 0; r < records; r++)
        {
            String pathname = npt.get(at += 2).trim();
            String file = npt.get(at += 2).trim();
            int interval = Integer.parseInt(npt.get(at += 2).trim());
            int count = Integer.parseInt(npt.get(at += 2).trim());
            HecTimeSeries reader = new HecTimeSeries();
            reader.setPathname(pathname);
            HecTime end = new HecTime(start);
            end.addMinutes(interval * (count - 1));
            reader.setTimeWindow(start, end);
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            if (reader.setDSSFileName(dss.getPath(), true) != 0 || reader.read(tsc, true) != 0 || tsc.numberValues == 0)
            {
                System.err.println("dssin: no values of " + pathname + " in " + dss + " from " + start);
                System.exit(1);
            }
            double[] day = new double[tsc.numberValues];
            for (int i = 0; i < day.length; i++)
            {
                day[i] = (tsc.times[i] - january.getMinutes()) / 1440.0 + 1;
            }
            days.add(day);
            values.add(tsc.values);
            write(new File(dir, file), day, List.of(tsc.values));
        }
        int files = Integer.parseInt(npt.get(at += 2).trim());
        for (int f = 0; f < files; f++)
        {
            String[] taken = npt.get(at += 4).trim().split(",");
            List<double[]> columns = new ArrayList<>();
            for (String record : taken)
            {
                columns.add(values.get(Integer.parseInt(record.trim()) - 1));
            }
            write(new File(dir, npt.get(at += 2).trim()), days.get(Integer.parseInt(taken[0].trim()) - 1), columns);
        }
    }

    /** the file's lines up to its JDAY line (a W2 input file's header when it has none), then the data lines */
    private static void write(File file, double[] days, List<double[]> columns) throws IOException
    {
        List<String> lines = new ArrayList<>();
        for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of())
        {
            lines.add(line);
            if (line.toUpperCase(Locale.ROOT).startsWith("JDAY"))
            {
                break;
            }
        }
        if (lines.isEmpty() || !lines.get(lines.size() - 1).toUpperCase(Locale.ROOT).startsWith("JDAY"))
        {
            lines = new ArrayList<>(List.of(file.getName() + " written by dssin", "", "JDAY       Q"));
        }
        for (int i = 0; i < days.length; i++)
        {
            StringBuilder line = new StringBuilder(field(days[i]));
            for (double[] column : columns)
            {
                line.append(field(column[i]));
            }
            lines.add(line.toString());
        }
        Files.write(file.toPath(), lines);
    }

    /** the value in 8 columns, with as many decimals as fit */
    private static String field(double value)
    {
        for (int decimals = 3; decimals > 0; decimals--)
        {
            String text = String.format(Locale.ROOT, "%8." + decimals + "f", value);
            if (text.length() == 8)
            {
                return text;
            }
        }
        return String.format(Locale.ROOT, "%8.0f", value);
    }
}
