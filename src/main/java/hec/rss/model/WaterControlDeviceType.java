/*
 * Lists the two intake kinds a water control device can have, each printing its display label.
 */
package hec.rss.model;

public enum WaterControlDeviceType
{
	CONTINUOUS_INTAKE("Continuous Intake"),
	GATED_INTAKE("Gated Intake");
	
	private String _name;
	private WaterControlDeviceType(String displayName)
	{
		_name = displayName;
	}
	
	@Override
	public final String toString()
	{
		return _name;
	}
}
