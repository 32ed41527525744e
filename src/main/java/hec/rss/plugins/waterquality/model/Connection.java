/*
 * An immutable, Jackson-serialized key for a RAS cross section, made of river, reach and station
 * strings. It compares and hashes on all three fields, so it works as a value in maps and sets.
 */
package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A RAS cross section, named by its river, reach and river station.
 */
public class Connection
{
	@JsonProperty("river")
	private final String _river;
	@JsonProperty("reach")
	private final String _reach;
	@JsonProperty("station")
	private final String _station;

	/**
	 * Jackson calls this constructor with the three named properties. Any of them may be null,
	 * since none is checked.
	 */
	@JsonCreator
	public Connection(@JsonProperty("river") String river, @JsonProperty("reach") String reach,
		@JsonProperty("station") String station)
	{
		_river = river;
		_reach = reach;
		_station = station;
	}

	public String getRiver()
	{
		return _river;
	}

	public String getReach()
	{
		return _reach;
	}

	public String getStation()
	{
		return _station;
	}

	/**
	 * Two connections are equal when all three fields match. Objects.equals makes two null fields
	 * count as equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Connection))
		{
			return false;
		}
		Connection that = (Connection) o;
		return Objects.equals(_river, that._river) && Objects.equals(_reach, that._reach)
			&& Objects.equals(_station, that._station);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_river, _reach, _station);
	}

	@Override
	public String toString()
	{
		// A null field prints as "null", for example "null Main 100.5".
		return _river + " " + _reach + " " + _station;
	}
}
