/*
 * Wraps a Station as a NamedType carrying the station's name and type, and keeps the station
 * itself reachable through getStation.
 */
package hec.watershed.client;

import hec.lang.NamedType;
import hec.watershed.model.Station;

class StationWrapper extends NamedType {
	//---------------------------------------------------- StationWrapper...
	StationWrapper( Station station)
	{
		super( station.getName(), station.getType());
		_station = station;
	}

	private Station _station = null;
	//------------------------------------------------------ getStation...
	Station getStation()
	{
		return _station;
	}
}
