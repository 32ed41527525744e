/*
 * Base type for data sources that Jackson reads and writes polymorphically, with the type name
 * held in a property and resolved by TypeResolver. Each instance carries a name, description,
 * units, a list of allowed units and a compute type. Subclasses add their own value and override
 * copy, isDefined and isEmpty; the copy constructor here copies the shared fields and, when units
 * are missing, falls back to the first allowed unit.
 */
package hec.wqenginecore.dataSource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.WQFlowComputeType;
import hec.wqenginecore.jackson.TypeResolver;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
@JsonPropertyOrder({ "name", "description", "units", "availableUnits", "compType" })
public class Data
{
	// Not written as a field; the type name in JSON comes from the @JsonTypeInfo property.
	@JsonIgnore
	protected final String _type;
	@JsonProperty("units")
	private String _units;
	@JsonProperty("name")
	private String _name;
	@JsonProperty("description")
	private String _description;
	@JsonProperty("compType")
	protected int _compType;
	// Has no Jackson annotation but is written through the public getter as availableUnits.
	String[] _availableUnits = new String[0];

	/**
	 * Constructor
	 */
	protected Data(String type) {
		_type = type;
		_name = "";
		_description = "";
	}

	/**
	 * Constructor
	 */
	protected Data(String type, String name) {
		this(type);
		_name = name;
	}

	protected Data(Data copyFrom) {
		this(copyFrom.getType(), copyFrom.getName());
		_description = copyFrom.getDescription();
		_units = copyFrom.getUnits();
		// The array is copied element by element only when it is non-null and non-empty; otherwise
		// the new object keeps its own empty array, so getAvailableUnits below never returns null
		// here.
		String[] inputAvailableUnits = copyFrom.getAvailableUnits();
		if(inputAvailableUnits != null && inputAvailableUnits.length > 0) {
			_availableUnits = new String[inputAvailableUnits.length];
			System.arraycopy(inputAvailableUnits, 0, _availableUnits, 0, inputAvailableUnits.length);
		}
		// Takes the source's getCompType() result rather than its raw _compType field.
		_compType = copyFrom.getCompType();
		// Example: with units null and available units {"a", "b"}, units becomes "a"; with an
		// empty list units stays null.
		if (_units == null) {
			String[] availUnits = getAvailableUnits();
			if (availUnits.length > 0) {
				setUnits(availUnits[0]);
			}
		}
	}

	@JsonIgnore
	public String getType() {
		return _type;
	}

	public final void setName(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String getUnits() {
		return _units;
	}

	public void setUnits(String units) {
		_units = units;
	}

	public String[] getAvailableUnits() {return _availableUnits;}

	// Stores the given reference as is, so the caller and this object share the array.
	public void setAvailableUnits(String[] availableUnits) {_availableUnits = availableUnits;}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public int getCompType() {return WQFlowComputeType.INSTANTANEOUS.id();}

	public void setCompType(int compType) {_compType = compType;}

	@JsonIgnore
	public boolean isDefined() {
		// Defined only when units are set and non-empty; subclasses also require a valid value.
		return (_units != null && !_units.isEmpty());
	}

	@JsonIgnore
	public boolean isEmpty() { return false; }

	@JsonIgnore
	public Data copy() {
		return new Data(this);
	}
}
