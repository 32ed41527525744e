package hec.wqengineimpl.dispersion;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.geometry.SubDomainRef;
import hec.wqenginecore.jackson.Entry;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rma.services.annotations.ServiceProvider;

/**
 * Holds dispersion settings per reservoir, keyed by SubDomainRef. Lookups depend on SubDomainRef's
 * equals and hashCode.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQReservoirDispersionSettingsSet
{

	//
	// types
	//

	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration
	{
		public Resolver()
		{
			super(WQReservoirDispersionSettingsSet.class);
		}
	}

	//
	// fields
	//

	private Map<SubDomainRef, WQReservoirDispersionSettings> _settings;


	//
	// constructors
	//


	public WQReservoirDispersionSettingsSet()
	{
		// Insertion order is kept, so getEntries lists reservoirs in the order they were first
		// added; replacing a value keeps its place.
		_settings = new LinkedHashMap<>();
	}

	//
	// methods
	//

	/**
	 * retrieve the WQReservoirDispersionSettings for the reservoir identified by provided ref
	 *
	 * @param ref identifies reservoir to get dispersion settings for
	 * @return dispersion settings for reservoir identified by provided ref
	 */
	public WQReservoirDispersionSettings getReservoirDispersionSettings(SubDomainRef ref)
	{
		return _settings.get(ref);
	}

	/**
	 * set or clear the WQReservoirDispersionSettings for the reservoir identified by provided ref
	 *
	 * @param ref      identifies reservoir to set dispersion settings for
	 * @param setting the WQReservoirDispersionSettings to set, if clearing pass in null
	 */
	public void setReservoirDispersionSettings(SubDomainRef ref, WQReservoirDispersionSettings setting)
	{
		// Null removes the entry rather than storing a null value, so the getter returns null both
		// for cleared reservoirs and for ones never set.
		if (setting == null)
		{
			_settings.remove(ref);
		}
		else
		{
			_settings.put(ref, setting);
		}
	}

	/**
	 * The map reaches JSON as a list of key/value entries, not as an object keyed by SubDomainRef.
	 */
	public List<Entry<SubDomainRef, WQReservoirDispersionSettings>> getEntries()
	{
		return Entry.fromMap(_settings);
	}

	public void setEntries(Collection<Entry<SubDomainRef, WQReservoirDispersionSettings>> entries)
	{
		Entry.setEntries(_settings, entries);
	}
}
