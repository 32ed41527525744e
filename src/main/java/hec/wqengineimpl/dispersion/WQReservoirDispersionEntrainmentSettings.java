/*
 * Holds a reservoir's entrainment settings: a flag for sharing one setting across all inflows,
 * plus a list of per-inflow settings. Instances come from
 * WQReservoirDispersionEntrainmentSettingsBuilder, whose build passes itself to the package
 * constructor, or from Jackson through the no-argument constructor, which keeps the default flag
 * and an empty list. The list is never handed out directly, so the getters cannot be used to
 * change it.
 */
package hec.wqengineimpl.dispersion;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.wqenginecore.dispersion.ReservoirDispersionEntrainmentSettings;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class WQReservoirDispersionEntrainmentSettings implements ReservoirDispersionEntrainmentSettings
{

	//
	//constructors
	//

	/*package */ WQReservoirDispersionEntrainmentSettings()
	{
	}

	@SuppressWarnings ("WeakerAccess")
	/*package */ WQReservoirDispersionEntrainmentSettings(WQReservoirDispersionEntrainmentSettingsBuilder builder)
	{
		// The builder returns a fresh copy, or an empty list when none was set, so this route
		// never leaves the field null or shared with the builder.
		_useSameSettingsForAllInflows = builder.useSameSettingsForAllInflows();
		_inflowSettings = builder.getInflowSettings();
	}

	//
	// fields
	//

	@JsonProperty("useSameSettingsForAllInflows")
	private boolean _useSameSettingsForAllInflows = WQReservoirDispersionDefaultSettings.DEFAULT_USE_SAME_SETTINGS_FOR_ALL_INFLOWS;

	/**
	 * contentAs makes Jackson write and read each element as WQReservoirEntrainmentInflowSetting,
	 * the concrete class behind the interface-typed list.
	 */
	@JsonProperty("entrainmentInflowSettings")
	@JsonSerialize(contentAs = WQReservoirEntrainmentInflowSetting.class)
	@JsonDeserialize(contentAs = WQReservoirEntrainmentInflowSetting.class)
	private List<ReservoirEntrainmentInflowSetting> _inflowSettings = new ArrayList<ReservoirEntrainmentInflowSetting>();

	//
	//  ReservoirDispersionEntrainmentSettings implementation
	//

	@Override
	public boolean useSameSettingsForAllInflows()
	{
		return _useSameSettingsForAllInflows;
	}

	@Override
	@JsonSerialize(contentAs = WQReservoirEntrainmentInflowSetting.class)
	@JsonDeserialize(contentAs = WQReservoirEntrainmentInflowSetting.class)
	public List<ReservoirEntrainmentInflowSetting> getEntrainmentInflowSettings()
	{
		// Builds a new list on each call, so callers can add or remove entries without affecting
		// this object. The element objects themselves are shared.
		return new ArrayList<>(_inflowSettings);
	}

	@JsonIgnore
	public Optional<ReservoirEntrainmentInflowSetting> getInflowSetting(final SubDomainBoundaryRef ref)
	{
		List<ReservoirEntrainmentInflowSetting> inflowSettings = getEntrainmentInflowSettings();
		// Returns the first setting whose inflow id equals the ref's id, or an empty Optional when
		// none matches. If ids repeat, the later entries are never found. A null ref throws only
		// when the list is non-empty, because getId runs inside the filter.
		return inflowSettings.stream().filter(setting -> setting.getInflowId() == ref.getId()).findFirst();
	}
}
