package hec.wqenginecore.metstation;

/**
 * The meteorological variables a met station can supply. A station's variables are matched to
 * these by name; the id is the code the engine takes.
 */
public enum MetVariableTypes {
	AIR_TEMPERATURE(1, "Air Temperature"),
	ATMOSPHERIC_PRESSURE(2, "Atmospheric Pressure"),
	CLOUDINESS(3, "Cloudiness"),
	HUMIDITY(4, "Humidity"),
	SHORTWAVE_RADIATION(5, "Shortwave Radiation"),
	WIND_SPEED(6, "Wind Speed");

	private final int _id;
	private final String _name;

	MetVariableTypes(int id, String name) {
		_id = id;
		_name = name;
	}

	public int getId() { return _id; }

	public String getName() { return _name; }
}
