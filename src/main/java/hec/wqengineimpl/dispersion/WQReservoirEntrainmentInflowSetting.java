/*
 * Holds one inflow's entrainment settings, identified by an inflow id and name, with getters only.
 * It is created either by WQReservoirEntrainmentInflowSettingBuilder, whose values the package
 * constructor copies one by one, or by Jackson through the no-argument constructor and the
 * @JsonProperty fields. The two routes start from different defaults: the builder fills the
 * initial mixing ratio and cross-section half angle from WQReservoirDispersionDefaultSettings,
 * while the no-argument route leaves them null. In both routes the inflow id defaults to -1.
 */
package hec.wqengineimpl.dispersion;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dispersion.EntrainmentCalculationType;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;

public final class WQReservoirEntrainmentInflowSetting implements ReservoirEntrainmentInflowSetting
{

	//
	// constructors
	//

	/* package */WQReservoirEntrainmentInflowSetting()
	{
	}

	@SuppressWarnings ("WeakerAccess")
	/* package */WQReservoirEntrainmentInflowSetting(WQReservoirEntrainmentInflowSettingBuilder builder)
	{
		// Values come from the builder's package getters, so a builder with no with-calls yields
		// an initial mixing ratio of 0.15, a half angle of 85.0, and CALCULATED for both types.
		_inflowId = builder.getInflowId();
		_inflowName = builder.getInflowName();
		_useEntrainment = builder.useEntrainment();
		_initialMixingRatio = builder.getInitialMixingRatio();
		_entrainmentRate = builder.getEntrainmentRate();
		_entrainmentRateType = builder.getEntrainmentRateType();
		_streamSlope = builder.getStreamSlope();
		_streamSlopeType = builder.getStreamSlopeType();
		_streamCrossSectionHalfAngle = builder.getStreamCrossSectionHalfAngle();
	}

	//
	// fields
	//
	@JsonProperty("inflowId")
	private int _inflowId = -1;

	@JsonProperty("inflowName")
	private String _inflowName;

	@JsonProperty("useEntrainment")
	private boolean _useEntrainment = WQReservoirDispersionDefaultSettings.DEFAULT_USE_ENTRAINMENT;

	@JsonProperty("initialMixingRatio")
	private Double _initialMixingRatio;

	@JsonProperty("entrainmentRate")
	private Double _entrainmentRate;

	@JsonProperty("entrainmentRateType")
	private EntrainmentCalculationType _entrainmentRateType = EntrainmentCalculationType.CALCULATED;

	@JsonProperty("streamSlope")
	private Double _streamSlope;

	@JsonProperty("streamSlopeType")
	private EntrainmentCalculationType _streamSlopeType = EntrainmentCalculationType.CALCULATED;

	@JsonProperty("streamCrossSectionHalfAngle")
	private Double _streamCrossSectionHalfAngle;

	@JsonIgnore
	public static final double ENTRAINMENT_CDRAG = 0.04;
	@JsonIgnore
	public static final double ENTRAINMENT_CK = 3.20;
	//
	// ReservoirEntrainmentInflowSetting implementation
	//

	@Override
	public int getInflowId()
	{
		// Stays -1 unless set. WQReservoirDispersionEntrainmentSettings.getInflowSetting compares
		// this value with a boundary ref's id.
		return _inflowId;
	}

	@Override
	public String getInflowName()
	{
		return _inflowName;
	}

	@Override
	public boolean useEntrainment()
	{
		return _useEntrainment;
	}

	@Override
	public Double getInitialMixingRatio()
	{
		return _initialMixingRatio;
	}

	@Override
	public Double getEntrainmentRate()
	{
		return _entrainmentRate;
	}

	@Override
	public EntrainmentCalculationType getEntrainmentRateType()
	{
		return _entrainmentRateType;
	}

	@Override
	public Double getStreamSlope()
	{
		return _streamSlope;
	}

	@Override
	public EntrainmentCalculationType getStreamSlopeType()
	{
		return _streamSlopeType;
	}

	@Override
	public Double getStreamCrossSectionHalfAngle()
	{
		return _streamCrossSectionHalfAngle;
	}
}
