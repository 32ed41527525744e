/*
 * Holds a reservoir's vertical mixing choice, alternate mixing method, stability, wind and
 * Munk-Anderson data, entrainment settings, and envelope-height and mixed-layer options as a
 * mutable bean. Jackson handles it by type name through the nested Resolver. Both constructors
 * create fresh data objects and empty entrainment settings; they differ only in passing the int
 * argument to the three data constructors. The envelope heights stay null until set, while the
 * use-max flags and mixed-layer tolerance start from WQReservoirDispersionDefaultSettings.
 */
package hec.wqengineimpl.dispersion;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dispersion.AlternateMixingMethod;
import hec.wqenginecore.dispersion.MunkAndersonDispersionData;
import hec.wqenginecore.dispersion.ReservoirDispersionEntrainmentSettings;
import hec.wqenginecore.dispersion.ReservoirDispersionSettings;
import hec.wqenginecore.dispersion.StabilityDispersionData;
import hec.wqenginecore.dispersion.VerticalMixingType;
import hec.wqenginecore.dispersion.WindDispersionData;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

/**
 * a Jackson serializable implementation of ReservoirDispersionSettings
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQReservoirDispersionSettings implements ReservoirDispersionSettings
{

	//
	// types
	//

	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration
	{
		public Resolver()
		{
			super(WQReservoirDispersionSettings.class);
		}
	}

	//
	//fields
	//

	private VerticalMixingType _mixingType = VerticalMixingType.FROM_DENSITY_PROFILE;

	/**
	 * The stability, wind and Munk-Anderson data are all kept, whichever method is selected here.
	 */
	private AlternateMixingMethod _mixingMethod = AlternateMixingMethod.STABILITY;
	private StabilityDispersionData _stabilityData;
	private WindDispersionData _windData;
	private MunkAndersonDispersionData _munkAndersonData;

	/**
	 * Pinning the concrete class lets Jackson create the interface-typed field when reading.
	 */
	@JsonSerialize(as = WQReservoirDispersionEntrainmentSettings.class)
	@JsonDeserialize(as = WQReservoirDispersionEntrainmentSettings.class)
	private ReservoirDispersionEntrainmentSettings _entrainmentSettings;

	/**
	 * Explicit names are needed here. Without them the field would be named with its underscore
	 * prefix, and the boolean accessor named useMax... rather than is/get would not be detected as
	 * a getter.
	 */
	@JsonProperty("useMaxInflowEnvelopeHeight")
	private boolean _useMaxInflowEnvelopeHeight;
	@JsonProperty("useMaxOutflowEnvelopeHeight")
	private boolean _useMaxOutflowEnvelopeHeight;
	/**
	 * The use flag and the height are set independently, so a true flag with a null height is
	 * stored as is.
	 */
	@JsonProperty("maxInflowEnvelopeHeight")
	private Double _maxInflowEnvelopeHeight;
	@JsonProperty("maxOutflowEnvelopeHeight")
	private Double _maxOutflowEnvelopeHeight;
	
	@JsonProperty("mixedLayerTolerance")
	private Double _mixedLayerTolerance;
	
	//
	//  constructors
	//

	public WQReservoirDispersionSettings()
	{
		_stabilityData = new StabilityDispersionData();
		_windData = new WindDispersionData();
		_munkAndersonData = new MunkAndersonDispersionData();
		_entrainmentSettings = new WQReservoirDispersionEntrainmentSettings();
		
		// The no-argument constructor is the one Jackson uses, and values read from JSON then
		// replace these defaults.
		_mixedLayerTolerance = WQReservoirDispersionDefaultSettings.DEFAULT_MIXED_LAYER_TOLERANCE;
		_useMaxInflowEnvelopeHeight = WQReservoirDispersionDefaultSettings.DEFAULT_USE_MAX_INFLOW_ENVELOPE_HEIGHT;
		_useMaxOutflowEnvelopeHeight = WQReservoirDispersionDefaultSettings.DEFAULT_USE_MAX_OUTFLOW_ENVELOPE_HEIGHT;
	}

	public WQReservoirDispersionSettings(int unitSys)
	{
		// The unit-system code is only passed on to each data object's constructor; what it
		// changes is decided there.
		_stabilityData = new StabilityDispersionData(unitSys);
		_windData = new WindDispersionData(unitSys);
		_munkAndersonData = new MunkAndersonDispersionData(unitSys);
		// Entrainment settings take no unit argument, so both constructors start from the same
		// empty entrainment settings.
		_entrainmentSettings = new WQReservoirDispersionEntrainmentSettings();
		_mixedLayerTolerance = WQReservoirDispersionDefaultSettings.DEFAULT_MIXED_LAYER_TOLERANCE;
		_useMaxInflowEnvelopeHeight = WQReservoirDispersionDefaultSettings.DEFAULT_USE_MAX_INFLOW_ENVELOPE_HEIGHT;
		_useMaxOutflowEnvelopeHeight = WQReservoirDispersionDefaultSettings.DEFAULT_USE_MAX_OUTFLOW_ENVELOPE_HEIGHT;
	}

	//
	// methods
	//

	public VerticalMixingType getVerticalMixingType()
	{
		return _mixingType;
	}

	public void setVerticalMixingType(VerticalMixingType mixingType)
	{
		_mixingType = mixingType;
	}

	@Override
	public AlternateMixingMethod getAlternateMixingMethod()
	{
		return _mixingMethod;
	}

	public void setAlternateMixingMethod(AlternateMixingMethod method)
	{
		_mixingMethod = method;
	}

	@Override
	public StabilityDispersionData getStabilityData()
	{
		// Returns the held object itself, so edits made through it change these settings, unlike
		// with getEntrainmentSettings.
		return _stabilityData;
	}

	public void setStabilityData(StabilityDispersionData data)
	{
		_stabilityData = data;
	}

	@Override
	public WindDispersionData getWindData()
	{
		return _windData;
	}

	public void setWindData(WindDispersionData data)
	{
		_windData = data;
	}

	@Override
	public MunkAndersonDispersionData getMunkAndersonData()
	{
		return _munkAndersonData;
	}

	public void setMunkAndersonData(MunkAndersonDispersionData data)
	{
		_munkAndersonData = data;
	}

	@Override
	@JsonDeserialize(as = WQReservoirDispersionEntrainmentSettings.class)
	@JsonSerialize(as = WQReservoirDispersionEntrainmentSettings.class)
	public ReservoirDispersionEntrainmentSettings getEntrainmentSettings()
	{
		// Builds a new WQReservoirDispersionEntrainmentSettings on each call. The builder copies
		// the flag and the inflow list, so callers cannot alter the stored settings, and the
		// result is always this concrete class, whatever implementation was set. If
		// setEntrainmentSettings was given null, fromExisting throws NullPointerException here.
		return new WQReservoirDispersionEntrainmentSettingsBuilder().fromExisting(_entrainmentSettings).build();
	}

	@Override
	@JsonProperty("mixedLayerTolerance")
	public Double getMixedLayerTolerance()
	{
		return _mixedLayerTolerance;
	}
	
	@JsonIgnore
	public void setMixedLayerTolerance(Double mixedLayerTolerance)
	{
		_mixedLayerTolerance = mixedLayerTolerance;
	}
	
	public void setEntrainmentSettings(ReservoirDispersionEntrainmentSettings settings)
	{
		// Stores the reference as given, with no copy and no null check; reads copy it instead.
		_entrainmentSettings = settings;
	}
	
	@Override
	@JsonProperty("useMaxInflowEnvelopeHeight")
	public boolean useMaxInflowEnvelopeHeight()
	{
		return _useMaxInflowEnvelopeHeight;
	}
	
	public void setUseMaxInflowEnvelopeHeight(boolean useMaxInflowEnvelopeHeight)
	{
		_useMaxInflowEnvelopeHeight = useMaxInflowEnvelopeHeight;
	}

	@Override
	@JsonProperty("useMaxOutflowEnvelopeHeight")
	public boolean useMaxOutflowEnvelopeHeight()
	{
		return _useMaxOutflowEnvelopeHeight;
	}
	
	public void setUseMaxOutflowEnvelopeHeight(boolean useMaxOutflowEnvelopeHeight)
	{
		_useMaxOutflowEnvelopeHeight = useMaxOutflowEnvelopeHeight;
	}

	@Override
	public Double getMaxInflowEnvelopeHeight()
	{
		// Can return null, because neither constructor sets the maximum heights.
		return _maxInflowEnvelopeHeight;
	}
	
	public void setMaxInflowEnvelopeHeight(Double maxInflowEnvelopeHeight)
	{
		_maxInflowEnvelopeHeight = maxInflowEnvelopeHeight;
	}

	@Override
	public Double getMaxOutflowEnvelopeHeight()
	{
		return _maxOutflowEnvelopeHeight;
	}
	
	public void setMaxOutflowEnvelopeHeight(Double maxOutflowEnvelopeHeight)
	{
		_maxOutflowEnvelopeHeight = maxOutflowEnvelopeHeight;
	}
}
