package hec.rss.plugins.opsupport.model;

/**
 * Enumerated type to indicate what type of cell test to use.
 * 
 */
public enum OpVarTestType
{
	/**
	 * getOpVar matches on these codes, not on declaration order. Codes must stay unique because
	 * the first match wins.
	 */
	MatchesObsVal("Cell value matches observed value", 0),
	InLookback("Cell is in Lookback Period", 15),
	Editable("Cell is Editable", 1),
	NonEditableComputedVal("Cell displays a computed value that is not editable", 2),
	OverrideVal("Cell contains an override value", 3),
	OverMaxLimit("Cell value is greater than column variable max limit", 11),
	UnderMinLimit("Cell value is less than column variable min limit", 10),
	LargestVal("Largest column value",  13),
	SmallestVal("Smallest column value", 14),
	Unknown("Unknown", -1);

	private String _name="";
	private int _type;

	private OpVarTestType(String name, int type)
	{
		_name = name;
		_type = type;
	}
	/**
	 * Returns the 'int' value of this test type.
	 * @return test type value.
	 */
	public final int getType()
	{
		return _type;
	}
	/*
	 * Returns an operation variables from its 'int' value.
	 */
	public static OpVarTestType getOpVar(int val)
	{
		// An unmatched code yields Unknown, whose code is -1.
		for( int i = 0; i < OpVarTestType.values().length; ++i)
		{
			if( OpVarTestType.values()[i].getType() == val)
			{
				return OpVarTestType.values()[i];
			}
		}
		return OpVarTestType.Unknown;
	}
	/**
	 * Returns a text label (tool tip) for this test type.
	 * @return test description
	 */
	@Override
	public final String toString()
	{
		return _name;
	}

}
