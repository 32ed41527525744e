// Stand-in for the maker's UI library: the HTML summary of a new watershed (name, description, unit system, time zone, directory).
package hec.client;

public class WatershedSummaryFormat {
    private static final String[] LABELS = {"Name", "Description", "Unit System", "Time Zone", "Directory"};

    /** An HTML table of the values in order: name, description, unit system, time zone, directory. */
    public String format(String[] values) {
        StringBuilder b = new StringBuilder("<html><b>The new watershed:</b><table>");
        for (int i = 0; i < LABELS.length; i++) {
            String v = values != null && i < values.length && values[i] != null ? values[i] : "";
            b.append("<tr><td valign=top><b>").append(LABELS[i]).append(":</b></td><td>").append(v).append("</td></tr>");
        }
        return b.append("</table></html>").toString();
    }
}
