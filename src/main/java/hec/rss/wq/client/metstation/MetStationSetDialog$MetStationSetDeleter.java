/*
 * Callback for the dialog's Delete item.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.model.MetData;

import java.util.List;

public interface MetStationSetDialog$MetStationSetDeleter {

	/**
	 * Returns the deleted names. The dialog matches them against its list ignoring case; null or
	 * empty means nothing is removed.
	 */
	List<String> deleteMetStationSet(MetData metStationSet);
}
