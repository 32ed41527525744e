/*
 * Data subtype recording how an ambient value is taken, as one of two option names that map to the
 * integers 1 and 2. A nested registration class is found through the ServiceProvider annotation so
 * that TypeResolver can map the id "AmbientData" to this class.
 */
package hec.wqenginecore.dataSource.ambient;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rma.services.annotations.ServiceProvider;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AmbientData extends Data
{
	public static final String TYPE = "AmbientData";
	public static final String NAME = "Ambient Value";

	public static final String AVERAGE_AT_JUNCTION = "AVERAGE_AT_JUNCTION";
	public static final String AVERAGE_RECIEVING_WATER = "AVERAGE_RECIEVING_WATER";
	public static final Map<String, Integer> OPTION_MAP;

	static {
		// The map is built as an anonymous HashMap subclass filled in an instance initializer; the
		// keys are the upper-case option names.
		Map<String, Integer> aMap = new HashMap<String, Integer>() {
			{
				put("AVERAGE_AT_JUNCTION", 1);
				put("AVERAGE_RECIEVING_WATER", 2);
			}
		};
		OPTION_MAP = aMap;
	}

	@JsonProperty("OptionType")
	String _optionType = "AVERAGE_AT_JUNCTION";

	@ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
	public static class AmbientDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration {
		@Override
		public Class getTypeClass() {
			return AmbientData.class;
		}

		@Override
		public String getTypeId() {
			return AmbientData.class.getSimpleName();
		}
	}

	public AmbientData() {
		super(TYPE, NAME);
	}

	/**
	 * Starts from a fresh default instance and copies only _optionType; name, description, units
	 * and available units come from the no-argument constructor, not from the source.
	 */
	public AmbientData(AmbientData ambientData) {
		this();
		_optionType = ambientData._optionType;
	}

	public void setOptionType(String value) {
		// The check ignores case, and a null value fails both checks and throws.
		if(!AVERAGE_AT_JUNCTION.equalsIgnoreCase(value) &&
				!AVERAGE_RECIEVING_WATER.equalsIgnoreCase(value)) {
			String msg = "Invalid value passed into AmbientData.setOptionType()." +
					" Valid values are:\n" +
					AVERAGE_AT_JUNCTION + ",\n" +
					AVERAGE_RECIEVING_WATER;
			throw new IllegalArgumentException(msg);
		}
		// stored in upper case so the OPTION_MAP lookup matches
		_optionType = value.toUpperCase(Locale.ROOT);
	}

	@JsonIgnore
	public String getOptionType() {
		return _optionType;
	}

	@JsonIgnore
	public Integer getOptionInt() {
		// Returns null for any _optionType that is not a key; e.g. after
		// setOptionType("average_recieving_water") the stored "AVERAGE_RECIEVING_WATER" maps to 2.
		return OPTION_MAP.get(_optionType);
	}

	@Override
	@JsonIgnore
	public AmbientData copy() {
		return new AmbientData(this);
	}
}
