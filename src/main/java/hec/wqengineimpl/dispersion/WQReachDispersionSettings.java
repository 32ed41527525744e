/*
 * Holds a reach's dispersion settings as a mutable bean. Jackson writes and reads it by type name,
 * and TypeResolver maps that name back to the class through the nested Resolver. The dispersion
 * type and value-by-reach type start at GLOBAL and CONSTANT, the global value starts at 10.0, and
 * a list carries the per-reach values.
 */
package hec.wqengineimpl.dispersion;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.dispersion.ReachDispersionSettings;
import hec.wqenginecore.dispersion.ReachDispersionType;
import hec.wqenginecore.dispersion.ReachDispersionValues;
import hec.wqenginecore.dispersion.ValueByReachType;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.ArrayList;
import java.util.List;

import rma.services.annotations.ServiceProvider;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQReachDispersionSettings implements ReachDispersionSettings
{

	//
	// fields
	//

	private ReachDispersionType _dispersionType = ReachDispersionType.GLOBAL;
	private ValueByReachType _valueByType = ValueByReachType.CONSTANT;
	/**
	 * No range is enforced here, so setGlobalValue stores any double as given, including negatives
	 * and NaN.
	 */
	private double _globalValue = 10.0;

	/**
	 * contentAs makes Jackson treat each list element as ReachDispersionValues when writing and
	 * reading, instead of going by each element's runtime class.
	 */
	@JsonSerialize(contentAs = ReachDispersionValues.class)
	@JsonDeserialize(contentAs = ReachDispersionValues.class)
	private List<ReachDispersionValues> _reachValues = new ArrayList<>();

	//
	// methods
	//

	public double getGlobalValue()
	{
		return _globalValue;
	}

	public void setGlobalValue(double globalVal)
	{
		_globalValue = globalVal;
	}

	public ReachDispersionType getDispersionType()
	{
		return _dispersionType;
	}

	public void setDispersionType(ReachDispersionType type)
	{
		_dispersionType = type;
	}

	public ValueByReachType getValueByReachType()
	{
		return _valueByType;
	}

	public void setValueByReachType(ValueByReachType type)
	{
		_valueByType = type;
	}

	public List<ReachDispersionValues> getReachValues()
	{
		// Returns the live list, so changes a caller makes to it change this object.
		return _reachValues;
	}

	public void setReachValues(List<ReachDispersionValues> values)
	{
		// The argument is copied before clear so that passing back the list from getReachValues,
		// which is the same instance, is not emptied before it is re-added. A null argument leaves
		// the list empty rather than null.
		List<ReachDispersionValues> copy = values != null ? new ArrayList<>(values) : null;
		_reachValues.clear();
		if (copy != null)
		{
			_reachValues.addAll(copy);
		}
	}

	//
	// classes
	//

	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class Resolver extends TypeResolver.BaseRegistration
	{
		/**
		 * Registers this class with TypeResolver so the type name written on serialization
		 * resolves back to WQReachDispersionSettings when read.
		 */
		public Resolver()
		{
			super(WQReachDispersionSettings.class);
		}
	}
}
