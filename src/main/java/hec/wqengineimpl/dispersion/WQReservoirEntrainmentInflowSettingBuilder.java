package hec.wqengineimpl.dispersion;

import hec.wqenginecore.dispersion.EntrainmentCalculationType;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

/**
 * A new builder defaults to entrainment on, a mixing ratio of 0.15, both calculation types
 * CALCULATED and a half angle of 85.0. Rate, slope and name stay null and the id stays -1 until
 * set. Each build() creates a new setting, so one builder can produce several.
 */
public class WQReservoirEntrainmentInflowSettingBuilder
{

	//
	// constructors
	//

	public WQReservoirEntrainmentInflowSettingBuilder()
	{
	}

	/**
	 * initialise the builder from an existing ReservoirEntrainmentInflowSetting
	 *
	 * @param existing existing settings
	 * @return the builder with all values set
	 */
	public WQReservoirEntrainmentInflowSettingBuilder fromExisting(ReservoirEntrainmentInflowSetting existing)
	{
		// existing must not be null. Every value is replaced, with nulls too, so call this before
		// the with… methods whose values should win.
		_inflowId = existing.getInflowId();
		_inflowName = existing.getInflowName();

		_useEntrainment = existing.useEntrainment();

		_initialMixingRatio = existing.getInitialMixingRatio();

		_entrainmentRate = existing.getEntrainmentRate();
		_entrainmentRateType = existing.getEntrainmentRateType();

		_streamSlope = existing.getStreamSlope();
		_streamSlopeType = existing.getStreamSlopeType();

		_streamCrossSectionHalfAngle = existing.getStreamCrossSectionHalfAngle();

		return this;
	}

	//
	// fields
	//

	private int _inflowId = -1;
	private String _inflowName;

	private boolean _useEntrainment = WQReservoirDispersionDefaultSettings.DEFAULT_USE_ENTRAINMENT;

	private Double _initialMixingRatio = WQReservoirDispersionDefaultSettings.DEFAULT_INITIAL_MIXING_RATIO;

	private Double _entrainmentRate;
	private EntrainmentCalculationType _entrainmentRateType = WQReservoirDispersionDefaultSettings.DEFAULT_ENTRAINMENT_RATE_TYPE;

	private Double _streamSlope;
	private EntrainmentCalculationType _streamSlopeType = WQReservoirDispersionDefaultSettings.DEFAULT_SLOPE_CALCULATION_TYPE;

	private Double _streamCrossSectionHalfAngle = WQReservoirDispersionDefaultSettings.DEFAULT_STREAM_CROSS_SECTION_HALF_ANGLE;
	
	//
	// methods
	//

	/**
	 * set the subDomain Boundary Ref (inflow) to define these settings for
	 *
	 * @param inflowRef the inflow this setting is for
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withWQSubDomainBoundaryRef(WQSubDomainBoundaryRef inflowRef)
	{
		// Sets both name and id from the ref; a later withInflowId or withInflowName overrides
		// only that part.
		_inflowName = inflowRef.getName();
		_inflowId = inflowRef.getId();
		return this;
	}

	/**
	 * set the inflow id to define these settings for
	 *
	 * @param inflowId the inflow this setting is for
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withInflowId(int inflowId)
	{
		_inflowId = inflowId;
		return this;
	}

	public WQReservoirEntrainmentInflowSettingBuilder withInflowName(String inflowName)
	{
		_inflowName = inflowName;
		return this;
	}

	/**
	 * set whether entrainment is enabled for this inflow
	 *
	 * @param useEntrainment true if enabled
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withUseEntrainment(boolean useEntrainment)
	{
		_useEntrainment = useEntrainment;
		return this;
	}

	/**
	 * set the initial Mixing Ratio to use for this inflow
	 *
	 * @param initialMixingRatio the initial Mixing Ratio to use
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withInitialMixingRatio(Double initialMixingRatio)
	{
		_initialMixingRatio = initialMixingRatio;
		return this;
	}

	/**
	 * set the entrainment rate to use for this inflow
	 *
	 * @param entrainmentRate the entrainment rate to use for this inflow
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withEntrainmentRate(Double entrainmentRate)
	{
		_entrainmentRate = entrainmentRate;
		return this;
	}

	/**
	 * set the entrainment rate type
	 *
	 * @param entrainmentRateType the entrainment rate type
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withEntrainmentRateType(EntrainmentCalculationType entrainmentRateType)
	{
		_entrainmentRateType = entrainmentRateType;
		return this;
	}

	/**
	 * set the streamSlope to use for this inflow
	 *
	 * @param streamSlope the streamSlope for this inflow
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withStreamSlope(Double streamSlope)
	{
		_streamSlope = streamSlope;
		return this;
	}

	/**
	 * set the streamSlope Calculation Type
	 *
	 * @param streamSlopeType the streamSlope Calculation Type to use for this inflow
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withStreamSlopeType(EntrainmentCalculationType streamSlopeType)
	{
		_streamSlopeType = streamSlopeType;
		return this;
	}

	/**
	 * set the stream cross section half angle for this inflow
	 *
	 * @param streamCrossSectionHalfAngle the stream cross section half angle
	 * @return the builder
	 */
	public WQReservoirEntrainmentInflowSettingBuilder withStreamCrossSectionHalfAngle(Double streamCrossSectionHalfAngle)
	{
		_streamCrossSectionHalfAngle = streamCrossSectionHalfAngle;
		return this;
	}

	/**
	 * construct a ReservoirEntrainmentInflowSetting from settings in the builder.
	 *
	 * @return the newly built ReservoirEntrainmentInflowSetting
	 */
	public ReservoirEntrainmentInflowSetting build()
	{
		// The setting copies each value when constructed, so later changes to the builder do not
		// affect it.
		return new WQReservoirEntrainmentInflowSetting(this);
	}

	/**
	 * Package-private reads used by the WQReservoirEntrainmentInflowSetting constructor.
	 */
	int getInflowId()
	{
		return _inflowId;
	}

	String getInflowName()
	{
		return _inflowName;
	}

	boolean useEntrainment()
	{
		return _useEntrainment;
	}

	Double getInitialMixingRatio()
	{
		return _initialMixingRatio;
	}

	Double getEntrainmentRate()
	{
		return _entrainmentRate;
	}

	EntrainmentCalculationType getEntrainmentRateType()
	{
		return _entrainmentRateType;
	}

	Double getStreamSlope()
	{
		return _streamSlope;
	}

	EntrainmentCalculationType getStreamSlopeType()
	{
		return _streamSlopeType;
	}

	Double getStreamCrossSectionHalfAngle()
	{
		return _streamCrossSectionHalfAngle;
	}
}
