/*
 * Lists the hydrodynamic quantities, each with a display name, an SI unit label, an English unit
 * label and a negative integer id; toString returns the display name.
 */
package hec.wqenginecore;

public enum WqIoHydroType
{
	CELL_VOLUME("Cell volume", "m3", "ft3", -1),
	CELL_FLOW("Cell flow", "m3/s", "cfs", -2),
	CELL_INFLOW("Total boundary inflow", "m3/s", "cfs", -3),
	CELL_OUTFLOW("Total boundary outflow", "m3/s", "cfs", -4),
	CELL_VELOCITY("Cell velocity", "m/s", "ft/s", -5),
	/**
	 * The ids are not contiguous: -6 and -7 are not used by any constant here.
	 */
	WATER_SFC_ELEV("Water Surface Elevation", "m", "ft", -8),
	SFC_AREA("Surface area", "m2", "ft2", -9);

	private final String _name;
	private final String _units_SI;
	private final String _units_English;
	private final int _id;

	private WqIoHydroType(String name, String unitsSI, String unitsEnglish, int id)
	{
		_name = name;
		_units_SI = unitsSI;
		_units_English = unitsEnglish;
		_id = id;
	}


	public String getName()
	{
		return _name;
	}

	public String getUnits(int unitSystem)
	{
		// 1 selects English units, anything else SI
		if(unitSystem == 1)
		{
			return _units_English;
		}
		else
		{
			// 0, 2 or any other value besides 1 returns the SI label.
			return _units_SI;
		}
	}

	public int getId()
	{
		return _id;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
