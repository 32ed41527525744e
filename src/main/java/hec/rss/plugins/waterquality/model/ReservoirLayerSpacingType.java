/*
 * Names the two layer spacing kinds, each carrying a display label that toString returns in place
 * of the constant name.
 */
package hec.rss.plugins.waterquality.model;

public enum ReservoirLayerSpacingType
{
	CONSTANT("Constant"),
	VARIABLE("Variable");

	private String _name;

	private ReservoirLayerSpacingType(String name)
    {
        _name = name;
    }

	@Override
    public final String toString()
    {
        return _name;
    }
}
