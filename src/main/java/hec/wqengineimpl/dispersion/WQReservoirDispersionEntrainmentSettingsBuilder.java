package hec.wqengineimpl.dispersion;

import hec.wqenginecore.dispersion.ReservoirDispersionEntrainmentSettings;
import hec.wqenginecore.dispersion.ReservoirEntrainmentInflowSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Also used by WQReservoirDispersionSettings to hand out copies of its entrainment settings.
 */
public final class WQReservoirDispersionEntrainmentSettingsBuilder
{

	//
	// constructors
	//

	public WQReservoirDispersionEntrainmentSettingsBuilder()
	{
	}

	/**
	 * initialise the builder from an existing ReservoirDispersionEntrainmentSettings
	 *
	 * @param entrainmentSettings existing settings
	 * @return the builder with all values set
	 */
	public WQReservoirDispersionEntrainmentSettingsBuilder fromExisting(final ReservoirDispersionEntrainmentSettings entrainmentSettings)
	{
		// entrainmentSettings must not be null. The list taken here is whatever the source
		// returns; build() copies it again.
		_useSameSettingsForAllInflows = entrainmentSettings.useSameSettingsForAllInflows();
		_inflowSettings = entrainmentSettings.getEntrainmentInflowSettings();

		return this;
	}

	//
	// fields
	//

	private boolean _useSameSettingsForAllInflows;
	/**
	 * Unless fromExisting or withUseSameSettingsForAllInflows is called, the flag stays false. A
	 * settings object made by its no-argument constructor defaults to true instead.
	 */
	private List<ReservoirEntrainmentInflowSetting> _inflowSettings;

	//
	// methods
	//

	/**
	 * set whether the same settings are to be used for all inflows, if true then inflowSettings is not required.
	 *
	 * @param useSameSettingsForAllInflows whether the same settings are to be used for all inflows
	 * @return the builder
	 */
	public WQReservoirDispersionEntrainmentSettingsBuilder withUseSameSettingsForAllInflows(boolean useSameSettingsForAllInflows)
	{
		_useSameSettingsForAllInflows = useSameSettingsForAllInflows;

		return this;
	}

	/**
	 * Set the list of reservoir entrainment settings for various inflow for this set.
	 *
	 * @param inflowSettings the list of reservoir entrainment settings for various inflow for this set.
	 * @return the builder
	 */
	public WQReservoirDispersionEntrainmentSettingsBuilder withInflowSettings(List<ReservoirEntrainmentInflowSetting> inflowSettings)
	{
		// Kept by reference until build(), so changes to the caller's list before build() are
		// picked up.
		_inflowSettings = inflowSettings;
		return this;
	}

	/**
	 * construct a ReservoirDispersionEntrainmentSettings from settings in the builder.
	 *
	 * @return the newly built ReservoirDispersionEntrainmentSettings
	 */
	public ReservoirDispersionEntrainmentSettings build()
	{
		return new WQReservoirDispersionEntrainmentSettings(this);
	}

	boolean useSameSettingsForAllInflows()
	{
		return _useSameSettingsForAllInflows;
	}

	List<ReservoirEntrainmentInflowSetting> getInflowSettings()
	{
		// inflow settings are optional, so an unset list becomes an empty one
		if (_inflowSettings == null)
		{
			return new ArrayList<>();
		}
		// A new list on every call, so each built settings object owns its list.
		return new ArrayList<>(_inflowSettings);
	}

}
