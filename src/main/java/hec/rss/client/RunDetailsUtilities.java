/*
 * Helpers for showing a simulation run's details: formatting timestamps, finding its alternative
 * item, looking up its RssRun in the current simulation mode, and rendering a compute status as
 * colored HTML. getComputeStatusText chains getRssRun and statusToHtml. It shows a stored status
 * as CHANGED when the run's last modified time is later than the configuration timestamp that
 * applies to that status.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationRun;
import hec.model.AltItem;
import hec.model.RunInfo;
import hec.rss.model.ComputeStatus;
import hec.rss.model.RssRun;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.logging.Logger;

public class RunDetailsUtilities {
    /**
     * Day, abbreviated month in the default locale, year, then 24-hour time.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, HH:mm");

    public static String formatDateTime(long milliseconds) {
        // Zero is treated as unset and gives a single space rather than the epoch instant.
        if (milliseconds == 0) return " ";
        Instant instant = Instant.ofEpochMilli(milliseconds);
        // Converted in the JVM's default time zone, so the same value can print differently on
        // another machine.
        LocalDateTime ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());

        return ldt.format(dateFormatter);
    }

    public static String getComputeStatusText(SimulationRun run, long lastSimulationConfigurationChanged, long lastTestRunConfigurationChanged, long lastOptimizationConfigurationChanged) {

        RssRun rssRun = getRssRun(run);

        String statusText;
        if (rssRun != null) {
            ComputeStatus status = rssRun.getLastComputeStatus();
            // a run that failed after its reservoir part computed (another model's part failed)
            if (status == ComputeStatus.SUCCESSFUL && lastTestRunConfigurationChanged > lastSimulationConfigurationChanged) {
                status = ComputeStatus.FAILED;
            }
            // FAILED compares against the test run timestamp, CANCELED against the optimization
            // timestamp, and NOT_COMPUTED never changes; every other status compares against the
            // simulation timestamp.
            switch (status) {
                case FAILED -> {
                    if (lastTestRunConfigurationChanged < rssRun.getLastModifiedTime()) {
                        status = ComputeStatus.CHANGED;
                    }
                }
                case NOT_COMPUTED -> {
                }
                case CANCELED -> {
                    if (lastOptimizationConfigurationChanged < rssRun.getLastModifiedTime()) {
                        status = ComputeStatus.CHANGED;
                    }
                }
                // Example: SUCCESSFUL, simulation changed at 100, test run at 50, run modified at
                // 200. The status stays SUCCESSFUL above because 50 is not after 100, then becomes
                // CHANGED here because 100 < 200.
                default -> {
                    if (lastSimulationConfigurationChanged < rssRun.getLastModifiedTime()) {
                        status = ComputeStatus.CHANGED;
                    }
                }
            }

            statusText = statusToHtml(status);
        } else {
            // A run with no RssRun found is shown as not computed.
            statusText = statusToHtml(ComputeStatus.NOT_COMPUTED);
        }

        Logger.getLogger(RunDetailsUtilities.class.getName()).fine("Compute Status text for " + run + "=" + statusText);

        return statusText;
    }


    /**
     * Picks the first alternative whose name equals the run's user name, otherwise the first in
     * the list, or null when the list is empty.
     */
    public static AltItem findAltItem(SimulationRun run) {
        List<AltItem> altList = run.getAltList();
        String altName = run.getUserName();
        AltItem altItem = null;

        for (int i = 0; i < altList.size(); i++) {
            AltItem item = altList.get(i);

            if (item.getAltName().equals(altName)) {
                altItem = item;
                break;
            }
        }

        if (altItem == null && !altList.isEmpty()) {
            altItem = altList.get(0);
        }

        return altItem;
    }

    public static RssRun getRssRun(SimulationRun run) {
        // Only an RSimSimulationMode current module can supply the RssRun, looked up by the first
        // RunInfo's run name; any other module gives null.
        if (ClientApp.frame().getCurrentModule() instanceof RSimSimulationMode) {
            List<RunInfo> runInfoList = ((RSimSimulationMode) ClientApp.frame().getCurrentModule()).getRunInfo(run);
            if (runInfoList.get(0) != null) {
                RunInfo info = runInfoList.get(0);
                return ((RSimSimulationMode) ClientApp.frame().getCurrentModule()).getRssRun(info.runName);
            }
        }

        return null;
    }

    private static String statusToHtml(ComputeStatus status) {
        // A null status gives an empty string instead of markup.
        if (status == null) return "";
        StringBuilder html = new StringBuilder();
        html.append("<font color=\"");

        // Red for FAILED and CANCELED, green for SUCCESSFUL and SKIPPED, blue for CHANGED, orange
        // for UNKNOWN, black for NOT_COMPUTED; the text shown is the status's UI name.
        switch (status) {
            case FAILED:
                html.append("red");
                break;
            case NOT_COMPUTED:
                html.append("black");
                break;
            case CANCELED:
                html.append("red");
                break;
            case SUCCESSFUL:
                html.append("green");
                break;
            case CHANGED:
                html.append("blue");
                break;
            case SKIPPED:
                html.append("green");
                break;
            case UNKNOWN:
                html.append("orange");
                break;
        }

        html.append("\">");
        html.append(status.getUIName());
        html.append("</font>");

        return html.toString();
    }

}
