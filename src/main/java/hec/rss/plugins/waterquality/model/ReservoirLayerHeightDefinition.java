/*
 * Holds the layer heights of a geometry's reservoirs. There is one global height, plus a
 * configuration per reservoir whose spacing type, constant height and variable heights can each be
 * set on their own. Because a configuration is immutable, each per-reservoir setter builds a new
 * one that carries over the other two values. Jackson reads and writes the configurations as an
 * entry list, using a custom deserializer on the way in.
 */
package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import hec.wqenginecore.jackson.Entry;
import hec.wqengineimpl.geometry.WQSubDomainRef;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The layer heights of a geometry's reservoirs: one global height, or a configuration per
 * reservoir; the type says which applies.
 */
public class ReservoirLayerHeightDefinition
{
	/**
	 * Layer height of a reservoir with nothing else given, in the network's elevation units.
	 */
	public static final double DEFAULT_HEIGHT = 1.0;

	/**
	 * A new definition starts as Global, with a global height of DEFAULT_HEIGHT.
	 */
	private ReservoirLayerHeightDefinitionType _type = ReservoirLayerHeightDefinitionType.Global;
	private Double _globalHeight = DEFAULT_HEIGHT;
	/**
	 * Insertion-ordered, so serialized entries keep the order in which reservoirs were first
	 * configured.
	 */
	private final Map<WQSubDomainRef, ReservoirLayerConfiguration> _configurations = new LinkedHashMap<>();

	public ReservoirLayerHeightDefinitionType getType()
	{
		return _type;
	}

	public void setType(ReservoirLayerHeightDefinitionType type)
	{
		_type = type;
	}

	public Double getGlobalHeight()
	{
		return _globalHeight;
	}

	public void setGlobalHeight(Double height)
	{
		_globalHeight = height;
	}

	/**
	 * CONSTANT for a reservoir with no configuration.
	 */
	public ReservoirLayerSpacingType getSpacingType(WQSubDomainRef ref)
	{
		ReservoirLayerConfiguration config = _configurations.get(ref);
		// Also returns CONSTANT when a configuration exists but its spacing type is null.
		return config != null && config.getSpacingType() != null ? config.getSpacingType() : ReservoirLayerSpacingType.CONSTANT;
	}

	public void setSpacingType(WQSubDomainRef ref, ReservoirLayerSpacingType spacingType)
	{
		ReservoirLayerConfiguration config = _configurations.get(ref);
		// Replaces the configuration while keeping its heights. With no earlier entry, both
		// heights become null.
		_configurations.put(ref, new ReservoirLayerConfiguration(spacingType,
			config != null ? config.getConstantHeight() : null, config != null ? config.getVariableHeights() : null));
	}

	public Double getConstantHeight(WQSubDomainRef ref)
	{
		ReservoirLayerConfiguration config = _configurations.get(ref);
		return config != null ? config.getConstantHeight() : null;
	}

	public void setConstantHeight(WQSubDomainRef ref, Double height)
	{
		ReservoirLayerConfiguration config = _configurations.get(ref);
		// Uses getSpacingType, so a reservoir with no entry is stored as CONSTANT. For example,
		// setConstantHeight(r, 2.0) on a new reservoir stores (CONSTANT, 2.0, null).
		_configurations.put(ref, new ReservoirLayerConfiguration(getSpacingType(ref), height,
			config != null ? config.getVariableHeights() : null));
	}

	public List<Double> getVariableHeights(WQSubDomainRef ref)
	{
		ReservoirLayerConfiguration config = _configurations.get(ref);
		return config != null ? config.getVariableHeights() : null;
	}

	public void setVariableHeights(WQSubDomainRef ref, List<Double> heights)
	{
		// Keeps the spacing type and constant height read through the getters. For a new
		// reservoir, setVariableHeights(r, [1.0, 3.0]) stores (CONSTANT, null, [1.0, 3.0]).
		_configurations.put(ref, new ReservoirLayerConfiguration(getSpacingType(ref), getConstantHeight(ref), heights));
	}

	@JsonGetter
	public List<Entry<WQSubDomainRef, ReservoirLayerConfiguration>> getConfigurations()
	{
		return Entry.fromMapEntries(_configurations.entrySet());
	}

	/**
	 * Entries are read through ReservoirLayerHeightDeserializer, not through Jackson's default
	 * handling of this list.
	 */
	@JsonSetter
	@JsonDeserialize(using = ReservoirLayerHeightDeserializer.class)
	public void setConfigurations(List<Entry<WQSubDomainRef, ReservoirLayerConfiguration>> entries)
	{
		Entry.setEntries(_configurations, entries);
	}
}
