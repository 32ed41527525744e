/*
 * Gathers the default values for reservoir dispersion and per-inflow entrainment settings as
 * constants. The private constructor throws, so the class cannot be instantiated, even through
 * reflection.
 */
package hec.wqengineimpl.dispersion;

import hec.wqenginecore.dispersion.EntrainmentCalculationType;

/**
 * default values for reservoir dispersion settings
 */
public final class WQReservoirDispersionDefaultSettings
{

	//
	// constructors
	//

	private WQReservoirDispersionDefaultSettings()
	{
		//stop instantiation
		throw new AssertionError("Utility class");
	}

	//
	// fields
	//

	public static final boolean DEFAULT_USE_SAME_SETTINGS_FOR_ALL_INFLOWS = true;
	public static final boolean DEFAULT_USE_ENTRAINMENT = true;
	/**
	 * The inflow builder starts from this value and from the half angle below. A
	 * WQReservoirEntrainmentInflowSetting made by its no-argument constructor leaves both null
	 * instead.
	 */
	public static final double DEFAULT_INITIAL_MIXING_RATIO = 0.15;
	public static final EntrainmentCalculationType DEFAULT_ENTRAINMENT_RATE_TYPE = EntrainmentCalculationType.CALCULATED;
	public static final EntrainmentCalculationType DEFAULT_SLOPE_CALCULATION_TYPE = EntrainmentCalculationType.CALCULATED;
	public static final double DEFAULT_STREAM_CROSS_SECTION_HALF_ANGLE = 85.0;
	
	public static final boolean DEFAULT_USE_MAX_INFLOW_ENVELOPE_HEIGHT = false;
	public static final boolean DEFAULT_USE_MAX_OUTFLOW_ENVELOPE_HEIGHT = false;
	
	/**
	 * Both WQReservoirDispersionSettings constructors copy this value into the new instance.
	 */
	public static final double DEFAULT_MIXED_LAYER_TOLERANCE = 0.01;
}
