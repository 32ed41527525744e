package hec.watershed.model;

/**
 * The length unit of the stations along the watershed's streams. The text is what the workspace
 * keeps and what the unit conversion reads (its plural name).
 */
public enum StreamAlignmentUnits
{
	FEET("Feet"),
	MILES("Miles"),
	METERS("Meters"),
	KILOMETERS("Kilometers");

	private final String _text;

	StreamAlignmentUnits(String text)
	{
		_text = text;
	}

	@Override
	public String toString()
	{
		return _text;
	}
}
