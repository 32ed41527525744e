/*
 * Orders Station objects by String.compareTo on their names, so for example "Zeta" sorts before
 * "alpha".
 */
package hec.rss.wq.client;

import hec.watershed.model.Station;

import java.util.Comparator;

/**
 * Sorts stations using a case sensitive comparison.
 */
class StationNameComparator implements Comparator
{
	
	public int compareByName(Station ds1, Station ds2)
	{
		return ds1.getName().compareTo(ds2.getName());
	}

	public int compare(Object o1, Object o2)
	{
		// Raw Comparator: any argument that is not a Station throws ClassCastException.
		return compareByName((Station)o1, (Station)o2);
	}
}
