package hec.rss.model;

/**
 * Class containing constants used by the Model Classes.
 * 
 * <p>
 * <h3>Usage</h3> <br>
 * <div class="fragment">
 * 	<pre class="code" >
 *    String FlowTypeName = getTypeName(ModelConst.FLOW_INDEX);
 *  </pre> This snippet of code will retrieve the string designation of the
 * Flow type which is 'Flow'. This can be used any where needed.
 * </div> To provide unit designation <br>
 * <pre class="code">
 *     String typeName = ModelConst.getTypeName(ModelConst.EVAP_INDEX);
 *     String unitName = ModelConst.getUnitName(ModelConst.EVAP_INDEX, ModelConst.METRIC_UNITS);
 * </pre>
 * </p>
 *
 *
 */
public class ModelConst
{

	/**
	 * intger representing the flow
	 */
	public static int FLOW_INDEX = 0;
	/**
	 * integer representing the elev
	 */
	public static int ELEV_INDEX = 1;
	/**
	 * integer representing the Area
	 */
	public static int AREA_INDEX = 2;
	/**
	 * integer representing the stage
	 */
	public static int STAGE_INDEX = 3;
	/**
	 * integer representing the storage
	 */
	public static int STORAGE_INDEX = 4;
	/**
	 * integer representing the precipitation
	 */
	public static int PRECIP_INDEX = 5;
	/**
	 * integer representing the Evaporation
	 */
	public static int EVAP_INDEX = 6;

	/**
	 * maximum index of various types
	 */
	public static int MAX_TYPE_INDEX = EVAP_INDEX;

	/**
	 * String representation of an undefined entity
	 */
	public static String UNDEFINED = "Undefined";
	/**
	 * String name for flow type
	 */
	public static String FLOW_TYPE_NAME = "Flow";
	/**
	 * String name for elevation type
	 */
	public static String ELEV_TYPE_NAME = "Elev";
	/**
	 * String name for area type
	 */
	public static String AREA_TYPE_NAME = "Area";
	/**
	 * String name for Stage type
	 */
	public static String STAGE_TYPE_NAME = "Stage";
	/**
	 * String name for storage type
	 */
	public static String STORAGE_TYPE_NAME = "Stor";
	/**
	 * String name for Precipitation type
	 */
	public static String PRECIP_TYPE_NAME = "Precip";
	/**
	 * String name for Evaporation type
	 */
	public static String EVAP_TYPE_NAME = "Evap";

	/**
	 * long name for flow type
	 */
	public static String FLOW_LONG_NAME = "Flow";
	/**
	 * long name for elevation type
	 */
	public static String ELEVATION_LONG_NAME = "Elevation";
	/**
	 * long name for area type
	 */
	public static String AREA_LONG_NAME = "Area";
	/**
	 * long name for stage type
	 */
	public static String STAGE_LONG_NAME = "Stage";
	/**
	 * long name for storage type
	 */
	public static String STORAGE_LONG_NAME = "Storage";
	/**
	 * long name for precipitation type
	 */
	public static String PRECIPITATION_LONG_NAME = "Precipitation";
	/**
	 * long name for evaporation type
	 */
	public static String EVAPORATION_LONG_NAME = "Evaporation";


	/**
	 * index representing the English Units
	 */
	public static int ENGLISH_UNITS = 0;
	/**
	 * index representing the Metric Units
	 */
	public static int METRIC_UNITS = 1;



	/**
	 * specific units name for flow type
	 */
	public static String ENGLISH_FLOW_UNIT = "cfs";
	/**
	 * specific units name for elevation type
	 */
	public static String ENGLISH_LENGTH_UNIT = "ft";
	/**
	 * specific units name for areatype
	 */
	public static String ENGLISH_AREA_UNIT = "acre";
	/**
	 * specific units name for stage type
	 */
	public static String ENGLISH_STAGE_UNIT = "ft";
	/**
	 * specific units name for storage type
	 */
	public static String ENGLISH_VOLUME_UNIT = "acre-ft";
	/**
	 * specific units name for precipitation type
	 */
	public static String ENGLISH_PRECIP_UNIT = "in";
	/**
	 * specific units name for evaporation type
	 */
	public static String ENGLISH_EVAP_UNIT = ENGLISH_FLOW_UNIT;

	/**
	 * specific units name for flow type
	 */
	public static String METRIC_FLOW_UNIT = "cms";
	/**
	 * specific units name for elevation type
	 */
	public static String METRIC_LENGTH_UNIT = "m";
	/**
	 * specific units name for area type
	 */
	public static String METRIC_AREA_UNIT = "sq.km";
	/**
	 * specific units name for stage type
	 */
	public static String METRIC_STAGE_UNIT = "m";
	/**
	 * specific units name for storage type
	 */
	public static String METRIC_VOLUME_UNIT = "m3";
	/**
	 * specific units name for precipitation type
	 */
	public static String METRIC_PRECIP_UNIT = "mm";
	/**
	 * specific units name for evaporation type
	 */
	public static String METRIC_EVAP_UNIT = METRIC_FLOW_UNIT;

	/**
	 * String representation of the Hold Type
	 */
	public static String HOLD_TYPE = "Hold";
	/**
	 * String representation of the Regulated type
	 */
	public static String REG_TYPE = "Reg";
	/**
	 * String representatiove of the unregulated type
	 */
	public static String UNREG_TYPE = "Unreg";

	/**
	 * String representation of EVAP_LABEL
	 */
	public static String EVAP_LABEL = "Evap";
	/**
	 * String representaion of the LEAK_LABEL
	 */
	public static String LEAK_LABEL = "Leak";
	/**
	 * String representation of the OVER_TOP_LABEL
	 */
	public static String OVER_TOP_LABEL = "Over Top";
	/**
	 * String representation of the SEEP_LABEL
	 */
	public static String SEEP_LABEL = "Seep";
	/**
	 * String representation of the SPILL_LABEL
	 */
	public static String SPILL_LABEL = "Spill";

	/**
	 * Entry i of each of these four arrays must match the index constant with value i. Adding a
	 * type means extending all four and raising MAX_TYPE_INDEX. The arrays take the string values
	 * at class initialisation. The public fields are not final, so later reassignment of a field
	 * does not change the arrays.
	 */
	private static String[] TYPE_NAMES = {FLOW_TYPE_NAME, ELEV_TYPE_NAME,
			AREA_TYPE_NAME, STAGE_TYPE_NAME, STORAGE_TYPE_NAME, PRECIP_TYPE_NAME,
			EVAP_TYPE_NAME };

	private static String[] LONG_TYPE_NAMES = {FLOW_LONG_NAME, ELEVATION_LONG_NAME,
			AREA_LONG_NAME, STAGE_LONG_NAME, STORAGE_LONG_NAME, PRECIPITATION_LONG_NAME,
			EVAPORATION_LONG_NAME};

	/**
	 * Evaporation reuses the flow unit in both systems: cfs and cms.
	 */
	private static String[] ENGLISH_UNIT_NAMES = {ENGLISH_FLOW_UNIT,
			ENGLISH_LENGTH_UNIT, ENGLISH_AREA_UNIT, ENGLISH_STAGE_UNIT,
			ENGLISH_VOLUME_UNIT, ENGLISH_PRECIP_UNIT, ENGLISH_EVAP_UNIT};

	private static String[] METRIC_UNIT_NAMES = {METRIC_FLOW_UNIT,
			METRIC_LENGTH_UNIT, METRIC_AREA_UNIT, METRIC_STAGE_UNIT,
			METRIC_VOLUME_UNIT, METRIC_PRECIP_UNIT, METRIC_EVAP_UNIT};

	/**
	 * returns the short type name like "Flow" or "Elev"
	 * @param typeIndex
	 * @return
	 */
	public static String getTypeName(int typeIndex)
	{
		// An index outside 0 to MAX_TYPE_INDEX, such as -1 or 7, returns "Undefined" instead of
		// throwing.
		if( typeIndex < 0 || typeIndex > MAX_TYPE_INDEX)
			return ModelConst.UNDEFINED;

		String retVal;
		retVal = TYPE_NAMES[typeIndex];

		return retVal;
	}

	/**
	 * returns the long type name like "Flow" or "Elevation"
	 * @param typeIndex
	 * @return
	 */
	public static String getLongTypeName(int typeIndex)
	{
		if( typeIndex < 0 || typeIndex > MAX_TYPE_INDEX)
			return ModelConst.UNDEFINED;

		String retVal;
		retVal = LONG_TYPE_NAMES[typeIndex];

		return retVal;
	}

	/**
	 * returns the unit name for the associated type
	 * @param typeIndex
	 * @param unitSystem
	 * @return
	 */
	public static String getUnitName(int typeIndex, int unitSystem)
	{
		if( typeIndex < 0 || typeIndex > MAX_TYPE_INDEX)
			return ModelConst.UNDEFINED;

		String retVal;
		// The type index is checked first. Any unit system other than ENGLISH_UNITS or
		// METRIC_UNITS then gives "Undefined".
		if(unitSystem == ENGLISH_UNITS)
			retVal = ENGLISH_UNIT_NAMES[typeIndex];
		else if(unitSystem == METRIC_UNITS)
			retVal = METRIC_UNIT_NAMES[typeIndex];
		else
			retVal = ModelConst.UNDEFINED;

		return retVal;
	}
}
