/*
 * Callback that renames a dataset and sets its description; null signals no rename.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ObsDatasetManager;

public interface ObservedStationSetDialog$ObsStationSetRename {

  ObsDatasetManager renameObsStationSet(ObsDatasetManager obsStationSet, String newName, String newDescription);
}
