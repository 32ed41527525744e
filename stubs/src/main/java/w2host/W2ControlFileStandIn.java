// Stand-in for control_file_read_write.exe, the external CE-QUAL-W2 tool that applies the changes file to the model's control file (not rebuilt here).
package w2host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Run in the W2 model's folder (its path the only argument), as the plug-in runs it before the
 * model: each section of changes.npt (a card's title line and its value lines up to a blank line)
 * takes the place of the value lines under the control file's title line of the same card (the
 * first 8 columns) in w2_con.npt. Sections of cards the control file doesn't hold are left out.
 * Without changes.npt the control file stays as it is. Then it lists the model's inflow and
 * outflow files (the lines "name file" under the QIN FILE and QOT FILE cards) in
 * table_inflows_outflows.opt, in the fixed columns the plug-in reads: name 16, type 16,
 * description 24, units 16, count 10 and the file's path.
 */
public final class W2ControlFileStandIn
{
    private W2ControlFileStandIn()
    {
    }

    public static void main(String[] args) throws IOException
    {
        File dir = new File(args.length > 0 ? args[0].replace("\"", "") : ".");
        File changes = new File(dir, "changes.npt");
        File control = new File(dir, "w2_con.npt");
        if (!control.exists())
        {
            return;
        }
        List<String> lines = Files.readAllLines(control.toPath());
        List<String> change = changes.exists() ? Files.readAllLines(changes.toPath()) : List.of();
        for (int i = 0; i < change.size(); i++)
        {
            String title = change.get(i);
            if (title.trim().isEmpty())
            {
                continue;
            }
            int end = sectionEnd(change, i);
            for (int at = 0; at < lines.size(); at++)
            {
                if (lines.get(at).regionMatches(true, 0, title, 0, Math.min(8, title.length())))
                {
                    lines.subList(at + 1, sectionEnd(lines, at)).clear();
                    lines.addAll(at + 1, change.subList(i + 1, end));
                    break;
                }
            }
            i = end;
        }
        Files.write(control.toPath(), lines);

        List<String> table = new ArrayList<>();
        table.add(String.format("%-16s%-16s%-24s%-16s%-10s%s", "Name", "Type", "Description", "Units", "Count", "Path"));
        for (int at = 0; at < lines.size(); at++)
        {
            String card = lines.get(at).toUpperCase(Locale.ROOT);
            String type = card.startsWith("QIN FILE") ? "Inflow" : card.startsWith("QOT FILE") ? "Outflow" : null;
            for (int i = at + 1; type != null && i < sectionEnd(lines, at); i++)
            {
                String[] flow = lines.get(i).trim().split("\\s+");
                if (flow.length > 1)
                {
                    table.add(String.format("%-16s%-16s%-24s%-16s%-10s%s", flow[0], type, "Flow", "cub m/s", "Q/1",
                            new File(dir, flow[1]).getPath()));
                }
            }
        }
        Files.write(new File(dir, "table_inflows_outflows.opt").toPath(), table);
    }

    /** the index of the blank line (or the end) after the section whose title is at that index */
    private static int sectionEnd(List<String> lines, int title)
    {
        int end = title + 1;
        while (end < lines.size() && !lines.get(end).trim().isEmpty())
        {
            end++;
        }
        return end;
    }
}
