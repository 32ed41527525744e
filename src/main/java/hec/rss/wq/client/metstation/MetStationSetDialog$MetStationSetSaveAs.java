/*
 * Callback for the dialog's Save As item.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.model.MetData;

public interface MetStationSetDialog$MetStationSetSaveAs {
	/**
	 * Returns the new copy, or null to cancel; on null the dialog stops before touching its list.
	 */
	public MetData saveAsMetStationSet(MetData metStationSet, String name, String description);
}
