/*
 * Callback that deletes a dataset and returns the names the dialog should drop.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ObsDatasetManager;

import java.util.List;

public interface ObservedStationSetDialog$ObsStationSetDeleter {

  List<String> deleteObsStationSet(ObsDatasetManager obsData);
}
