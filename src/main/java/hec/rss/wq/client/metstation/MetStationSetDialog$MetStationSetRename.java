/*
 * Callback used to rename a met data set.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.model.MetData;

public interface MetStationSetDialog$MetStationSetRename {

	/**
	 * Returns the met data for the given set under the new name and description.
	 */
	public MetData renameMetStationSet(MetData metStationSet, String name, String description);

}
