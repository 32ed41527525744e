/*
 * Keeps a station set's id, name, description and stations as JSON-mapped fields. The stations can
 * be had as the live list or as a filtered copy.
 */
package hec.watershed.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The watershed's stations (gages, met stations, profile stations), as kept in a station set file.
 */
public class StationSet implements java.io.Serializable
{
	/**
	 * -1 until an id is set or read.
	 */
	@JsonProperty("id")
	private long _id = -1;
	@JsonProperty("name")
	private String _name = "";
	@JsonProperty("description")
	private String _description = "";
	@JsonProperty("features")
	private List<Station> _features = new ArrayList<>();

	public StationSet()
	{
	}

	public long getId()
	{
		return _id;
	}

	public void setId(long id)
	{
		_id = id;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		_description = description;
	}

	public List<Station> getFeatures()
	{
		// The list itself, so adding to it or removing from it changes the set.
		return _features;
	}

	/** The stations that pass the test. */
	public List<Station> getFeatures(Predicate<Station> test)
	{
		// A new list each call, in the set's order. The set itself is left unchanged.
		return _features.stream().filter(test).collect(Collectors.toList());
	}
}
