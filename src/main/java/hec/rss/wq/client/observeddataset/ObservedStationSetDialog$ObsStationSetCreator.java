/*
 * Callback that builds a new observed dataset; the dialog ignores a null result.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.wq.model.ObsDatasetManager;

public interface ObservedStationSetDialog$ObsStationSetCreator {

  ObsDatasetManager createObsStationSet();
}
