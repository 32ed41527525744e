/*
 * Supplies the PDC records active for a run window and system; the default method returns an empty
 * immutable list unless an implementer overrides it.
 */
package hec.rss.wq.model;

import hec.model.RunTimeWindow;
import hec.rss.model.PDCDataSet;
import hec.rss.model.PDCRecord;
import hec.rss.model.RssSystem;

import java.util.Collections;
import java.util.List;

public interface WQPDCDataProvider {
    default List<PDCRecord> getActivePDCRecords(PDCDataSet pdc, RunTimeWindow window, RssSystem system) {
        return Collections.emptyList();
    }
}
