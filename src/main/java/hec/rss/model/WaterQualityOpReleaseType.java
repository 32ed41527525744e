/*
 * Lists the two pool levels a water-quality release can draw from, printed as display labels.
 */
package hec.rss.model;

public enum WaterQualityOpReleaseType
{
	TOP_OF_POOL("Top of Pool"),
	BOTTOM_OF_POOL("Bottom of Pool");
	
	private final String _name;
	private WaterQualityOpReleaseType(String name)
	{
		_name = name;
	}
	
	@Override
	public final String toString()
	{
		return _name;
	}
}
