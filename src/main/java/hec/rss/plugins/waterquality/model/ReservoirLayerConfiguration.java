/*
 * Describes how one reservoir is split into layers: a spacing type, one constant height, and a
 * list of heights. It is immutable and built by Jackson through the annotated constructor. Every
 * field may be null.
 */
package hec.rss.plugins.waterquality.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The layers of one reservoir: either layers of one constant height, or the listed heights.
 */
public class ReservoirLayerConfiguration
{
	@JsonProperty("spacingType")
	private final ReservoirLayerSpacingType _spacingType;
	@JsonProperty("constantHeight")
	private final Double _constantHeight;
	@JsonProperty("variableHeights")
	private final List<Double> _variableHeights;

	/**
	 * Nothing is checked here. A configuration can hold both heights whatever its spacing type is.
	 */
	@JsonCreator
	public ReservoirLayerConfiguration(@JsonProperty("spacingType") ReservoirLayerSpacingType spacingType,
		@JsonProperty("constantHeight") Double constantHeight, @JsonProperty("variableHeights") List<Double> variableHeights)
	{
		_spacingType = spacingType;
		_constantHeight = constantHeight;
		_variableHeights = variableHeights;
	}

	public ReservoirLayerSpacingType getSpacingType()
	{
		return _spacingType;
	}

	public Double getConstantHeight()
	{
		return _constantHeight;
	}

	public List<Double> getVariableHeights()
	{
		// Returns the list that was passed to the constructor itself, so changes made to that list
		// show up here.
		return _variableHeights;
	}
}
