// Stand-in for the external CE-QUAL-W2 water-quality model (the host program the W2 plug-in launches, not rebuilt here).
package w2host;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.StringTokenizer;

/**
 * Run in the W2 model's folder (its path the only argument), as the plug-in runs the model: reads
 * the simulation's time window from the TIME CON lines of the control file w2_con.npt (where
 * control_file_read_write.exe has put the window of the changes file the plug-in writes), writes
 * the time series output tsr_1_seg1.opt with a line a day over that window in the layout the
 * plug-in's TsrFile reads, and an empty w2.err. It models no water quality: the output holds the
 * window's days with no change in elevation or temperature, and as its flow the flow of the first
 * inflow file (under the QIN FILE card: JDAY lines of day and flow, 8 columns each) at that day.
 */
public final class W2HostStandIn
{
    private W2HostStandIn()
    {
    }

    public static void main(String[] args) throws IOException
    {
        File dir = new File(args.length > 0 ? args[0].replace("\"", "") : ".");
        double[] window = readTimeWindow(new File(dir, "w2_con.npt"));
        try (BufferedWriter err = new BufferedWriter(new FileWriter(new File(dir, "w2.err"))))
        {
            if (window == null)
            {
                err.write("No TIME CON time window in w2_con.npt");
                err.newLine();
                System.exit(1);
            }
        }
        writeTsr(new File(dir, "tsr_1_seg1.opt"), window, readInflow(dir));
    }

    /** the days and flows of the first inflow file of the control file, none without one */
    static TreeMap<Double, Double> readInflow(File dir) throws IOException
    {
        TreeMap<Double, Double> flows = new TreeMap<>();
        List<String> control = Files.readAllLines(new File(dir, "w2_con.npt").toPath());
        for (int i = 0; i + 1 < control.size(); i++)
        {
            String[] card = control.get(i + 1).trim().split("\\s+");
            if (control.get(i).toUpperCase(Locale.ROOT).startsWith("QIN FILE") && card.length > 1
                    && new File(dir, card[1]).exists())
            {
                boolean data = false;
                for (String line : Files.readAllLines(new File(dir, card[1]).toPath()))
                {
                    if (data && line.length() > 8)
                    {
                        flows.put(Double.parseDouble(line.substring(0, 8).trim()), Double.parseDouble(line.substring(8).trim()));
                    }
                    data |= line.toUpperCase(Locale.ROOT).startsWith("JDAY");
                }
                break;
            }
        }
        return flows;
    }

    /** start day, end day and year of the TIME CON lines, null if there are none */
    static double[] readTimeWindow(File file) throws IOException
    {
        if (!file.exists())
        {
            return null;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file)))
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                if (line.toUpperCase(Locale.ROOT).startsWith("TIME CON"))
                {
                    StringTokenizer st = new StringTokenizer(in.readLine());
                    if (st.countTokens() < 3)
                    {
                        return null;
                    }
                    return new double[] {Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()),
                            Double.parseDouble(st.nextToken())};
                }
            }
        }
        return null;
    }

    static void writeTsr(File file, double[] window, TreeMap<Double, Double> inflow) throws IOException
    {
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file)))
        {
            out.write("CE-QUAL-W2 stand-in time series output, year " + (int) window[2]);
            out.newLine();
            for (int i = 1; i < 11; i++)
            {
                out.newLine();
            }
            out.write("JDAY ELWS T2 Q");
            out.newLine();
            for (double day = window[0]; day <= window[1]; day += 1)
            {
                Map.Entry<Double, Double> flow = inflow.floorEntry(day);
                out.write(String.format(Locale.ROOT, "%.3f 0.000 0.000 %.3f", day, flow == null ? 0.0 : flow.getValue()));
                out.newLine();
            }
        }
    }
}
