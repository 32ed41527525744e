// Stand-in for dssout.exe, the external CE-QUAL-W2 tool that writes the model's output files into a DSS file (not rebuilt here).
package w2host;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Run in the W2 model's folder (its path the only argument), as the plug-in runs it after the
 * model: reads dssout.npt there (the DSS file, ".dss" added when it has no extension, the number of
 * files and the start year on the lines after their labels; then under each CORRESPONDING FILE
 * NAME label the output files, up to the B DSS descriptor label, and after the labels their B
 * part, F part and units). Each output file's data lines (under its JDAY header line, columns split
 * at blanks or commas, the W2 day counted from 1 January of the start year) are written through
 * the DSS stand-in as the irregular record /W2:FILE/B/C//IR-MONTH/F/: C FLOW from the Q column of
 * a file whose name begins with Q, else TEMP from the T2 (or T) column; the second column when the
 * file has no such column.
 */
public final class W2DssOutStandIn
{
    private W2DssOutStandIn()
    {
    }

    public static void main(String[] args) throws IOException
    {
        File dir = new File(args.length > 0 ? args[0].replace("\"", "") : ".");
        List<String> npt = Files.readAllLines(new File(dir, "dssout.npt").toPath());
        File dss = new File(npt.get(2).trim());
        dss = dss.isAbsolute() ? dss : new File(dir, dss.getPath());
        dss = dss.getName().contains(".") ? dss : new File(dss.getPath() + ".dss");
        HecTime january = new HecTime();
        january.setYearMonthDay(Integer.parseInt(npt.get(6).trim()), 1, 1, 0);
        for (int at = 7; at < npt.size(); at++)
        {
            if (!npt.get(at).startsWith("CORRESPONDING FILE NAME"))
            {
                continue;
            }
            List<String> files = new ArrayList<>();
            while (!npt.get(++at).startsWith("B DSS descriptor"))
            {
                files.add(npt.get(at).trim());
            }
            String[] parts = {npt.get(at + 1).trim(), npt.get(at + 3).trim(), npt.get(at + 5).trim()};
            for (String file : files)
            {
                if (!file.isEmpty() && !write(new File(dir, file), dss, january, parts))
                {
                    System.err.println("dssout: failed to write " + file + " to " + dss);
                    System.exit(1);
                }
            }
        }
    }

    /** writes the output file's record into the DSS file: parts are its B part, F part and units */
    private static boolean write(File file, File dss, HecTime january, String[] parts) throws IOException
    {
        boolean flow = file.getName().toUpperCase(Locale.ROOT).startsWith("Q");
        List<String> header = null;
        int column = 1;
        List<Integer> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath()))
        {
            List<String> fields = Arrays.asList(line.trim().toUpperCase(Locale.ROOT).split("[,\\s]+"));
            if (header == null && fields.get(0).equals("JDAY"))
            {
                header = fields;
                int at = flow ? fields.indexOf("Q") : fields.contains("T2") ? fields.indexOf("T2") : fields.indexOf("T");
                column = at > 0 ? at : 1;
            }
            else if (header != null && fields.size() > column)
            {
                times.add((int) Math.round(january.getMinutes() + (Double.parseDouble(fields.get(0)) - 1) * 1440));
                values.add(Double.parseDouble(fields.get(column)));
            }
        }
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.set(values.stream().mapToDouble(Double::doubleValue).toArray(), times.stream().mapToInt(Integer::intValue).toArray());
        tsc.fullName = "/W2:" + file.getName().toUpperCase(Locale.ROOT) + "/" + parts[0] + "/" + (flow ? "FLOW" : "TEMP")
                + "//IR-MONTH/" + parts[1] + "/";
        tsc.units = parts[2];
        tsc.type = "INST-VAL";
        HecTimeSeries writer = new HecTimeSeries();
        return header != null && writer.setDSSFileName(dss.getPath()) == 0 && writer.write(tsc) == 0;
    }
}
