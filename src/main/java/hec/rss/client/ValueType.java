package hec.rss.client;

/**
 * An entry of the value type combos of the conditional editor: how a value of one conditional
 * type is entered. Entries of the same conditional type are equal, so a combo selects the entry
 * matching a stored value.
 */
class ValueType
{
	private final String _name;
	private final boolean _valueEnabled;
	private final boolean _pickable;
	private final boolean _takesLogicalOperator;
	private final boolean _hasSecondValue;
	private final String _cardName;
	private final int _conditionalType;

	ValueType(String name, boolean valueEnabled, boolean pickable, boolean takesLogicalOperator,
			String cardName, int conditionalType)
	{
		this(name, valueEnabled, pickable, takesLogicalOperator, true, cardName, conditionalType);
	}

	/**
	 * @param hasSecondValue false for the grouping rows, which have no comparison and no value 2
	 */
	ValueType(String name, boolean valueEnabled, boolean pickable, boolean takesLogicalOperator,
			boolean hasSecondValue, String cardName, int conditionalType)
	{
		_name = name;
		_valueEnabled = valueEnabled;
		_pickable = pickable;
		_takesLogicalOperator = takesLogicalOperator;
		_hasSecondValue = hasSecondValue;
		_cardName = cardName;
		_conditionalType = conditionalType;
	}

	boolean isValueEnabled()
	{
		return _valueEnabled;
	}

	/** Whether the value is picked with the variable dialog. */
	boolean isPickable()
	{
		return _pickable;
	}

	/** Whether a row of this type may be joined to the row above by a logical operator. */
	boolean takesLogicalOperator()
	{
		return _takesLogicalOperator;
	}

	boolean hasSecondValue()
	{
		return _hasSecondValue;
	}

	/** The card of the value editor that enters this type. */
	String getCardName()
	{
		return _cardName;
	}

	int getConditionalType()
	{
		return _conditionalType;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ValueType && ((ValueType) o)._conditionalType == _conditionalType;
	}

	@Override
	public int hashCode()
	{
		return _conditionalType;
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
