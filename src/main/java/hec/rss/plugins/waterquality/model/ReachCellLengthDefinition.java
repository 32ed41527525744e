/*
 * Holds the cell length limits of a geometry's reaches: one global minimum and maximum, plus
 * optional limits for each reach. The type field records which kind applies, but the getters never
 * look at it. They return whatever values are stored. The per-reach maps drop a key when it is set
 * to null, and Jackson reads and writes them as entry lists.
 */
package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;

import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.Entry;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The limits on reach cell lengths of a geometry: a global minimum and maximum, and a minimum and
 * maximum per reach; the type says which apply. A null limit means none.
 */
public class ReachCellLengthDefinition
{
	/**
	 * A new definition starts as Global, with no global limits set.
	 */
	private ReachCellLengthDefinitionType _type = ReachCellLengthDefinitionType.Global;
	/**
	 * A null global limit means that bound is not applied.
	 */
	private Double _globalMinimum;
	private Double _globalMaximum;
	/**
	 * Insertion-ordered, so the serialized lists keep the order in which reaches were first given
	 * a limit.
	 */
	private final Map<WQSubDomainRef, Double> _minimums = new LinkedHashMap<>();
	private final Map<WQSubDomainRef, Double> _maximums = new LinkedHashMap<>();

	public ReachCellLengthDefinitionType getType()
	{
		return _type;
	}

	public void setType(ReachCellLengthDefinitionType type)
	{
		_type = type;
	}

	public Double getGlobalMinimum()
	{
		return _globalMinimum;
	}

	public void setGlobalMinimum(Double minimum)
	{
		_globalMinimum = minimum;
	}

	public Double getGlobalMaximum()
	{
		return _globalMaximum;
	}

	public void setGlobalMaximum(Double maximum)
	{
		_globalMaximum = maximum;
	}

	/**
	 * Returns null when the reach has no minimum of its own. Nothing here falls back to the global
	 * minimum.
	 */
	public Double getMinimum(SubDomainRef ref)
	{
		return _minimums.get(ref);
	}

	public void setMinimum(WQSubDomainRef ref, Double minimum)
	{
		put(_minimums, ref, minimum);
	}

	public Double getMaximum(SubDomainRef ref)
	{
		return _maximums.get(ref);
	}

	public void setMaximum(WQSubDomainRef ref, Double maximum)
	{
		put(_maximums, ref, maximum);
	}

	/**
	 * A null value removes the reach's key, so a cleared limit reads back as null, the same as one
	 * never set.
	 */
	private static void put(Map<WQSubDomainRef, Double> map, WQSubDomainRef ref, Double value)
	{
		if (value == null)
		{
			map.remove(ref);
		}
		else
		{
			map.put(ref, value);
		}
	}

	/**
	 * Jackson serializes the minimums map as this entry list.
	 */
	@JsonGetter
	public List<Entry<WQSubDomainRef, Double>> getMinimums()
	{
		return Entry.fromMapEntries(_minimums.entrySet());
	}

	/**
	 * Jackson fills the minimums map from this list.
	 */
	@JsonSetter
	public void setMinimums(List<Entry<WQSubDomainRef, Double>> entries)
	{
		Entry.setEntries(_minimums, entries);
	}

	@JsonGetter
	public List<Entry<WQSubDomainRef, Double>> getMaximums()
	{
		return Entry.fromMapEntries(_maximums.entrySet());
	}

	@JsonSetter
	public void setMaximums(List<Entry<WQSubDomainRef, Double>> entries)
	{
		Entry.setEntries(_maximums, entries);
	}
}
