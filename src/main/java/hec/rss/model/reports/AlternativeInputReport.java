package hec.rss.model.reports;

import java.util.Map;

/**
 * An alternative input report being written: the report items, one for each section, that tell
 * each {@link AltInputReportInfc} object which of its sections to write.
 */
public class AlternativeInputReport {

    private final Map<AltInputReportEnums, AltInputReportItem> treeItems;

    /**
     * @param treeItems the report items by section, as chosen for this report
     */
    public AlternativeInputReport(Map<AltInputReportEnums, AltInputReportItem> treeItems) {
        this.treeItems = treeItems;
    }

    /**
     * @return the report items by section
     */
    public Map<AltInputReportEnums, AltInputReportItem> getTreeItems() {
        return treeItems;
    }
}
