package hec.rss.wq.client.metstation;

import hec.rss.wq.client.observeddataset.NewObsStationSetPanel;

/**
 * Form for a new met dataset: a name, a description, and the watershed's met stations split
 * between inactive and active, as for a new observed dataset.
 */
public class NewMetStationSetPanel extends NewObsStationSetPanel {
}
