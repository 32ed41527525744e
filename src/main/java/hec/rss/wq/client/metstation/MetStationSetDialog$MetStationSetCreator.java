/*
 * Callback for the dialog's New item.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.model.MetData;

public interface MetStationSetDialog$MetStationSetCreator {
    /**
     * Returning null means nothing was created, and the dialog leaves its list unchanged.
     */
    public abstract MetData createMetStationSet();
}
