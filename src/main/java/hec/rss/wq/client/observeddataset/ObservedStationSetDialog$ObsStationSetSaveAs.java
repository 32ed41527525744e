/*
 * Callback that copies a dataset under a name and description; null means no copy.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ObsDatasetManager;

public interface ObservedStationSetDialog$ObsStationSetSaveAs {

  ObsDatasetManager saveAsObsStationSet(ObsDatasetManager obsData, String name, String description);
}
