/*
 * Orders met stations by name, ignoring case, so "alpha" sorts before "Beta".
 */
package hec.rss.wq.client.metstation;

import hec.wqenginecore.metstation.MetStation;

import java.util.Comparator;

/**
 * Raw Comparator: compare casts both arguments to MetStation. Any other type throws
 * ClassCastException, and a null name throws NullPointerException.
 */
public class MetStationNameComparator implements Comparator {
	public int compareStations(MetStation met1, MetStation met2) {

		String name1, name2;
		name1 = met1.getName();
		name2 = met2.getName();
		return name1.compareToIgnoreCase(name2);
	}

	@Override
	public int compare(Object o1, Object o2) {
		MetStation met1 = (MetStation) o1, met2 = (MetStation) o2;
		return (compareStations(met1, met2));
	}


}
