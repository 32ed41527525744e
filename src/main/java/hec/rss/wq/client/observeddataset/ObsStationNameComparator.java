/*
 * Orders observed stations alphabetically by name, ignoring case.
 */
package hec.rss.wq.client.observeddataset;

import hec.wqenginecore.observed.ObsStation;

import java.util.Comparator;

public class ObsStationNameComparator implements Comparator
{
	public int compareStations(ObsStation obsStation, ObsStation obsStation2)
	{
		return obsStation.getName().compareToIgnoreCase(obsStation2.getName());
	}

	@Override
	public int compare(Object o1, Object o2)
	{
		// Arguments are cast to ObsStation, so anything else passed in throws ClassCastException.
		return compareStations((ObsStation) o1, (ObsStation) o2);
	}

}
