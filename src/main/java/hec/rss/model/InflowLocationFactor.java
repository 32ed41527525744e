package hec.rss.model;

/**
 * An inflow multiplier for one local flow at one junction: the junction's key string in the system,
 * the local flow name, and the factor.
 */
public class InflowLocationFactor
{
	private final String _junctionId;
	private final String _localFlowName;
	private final double _factor;

	public InflowLocationFactor(String junctionId, String localFlowName, double factor)
	{
		_junctionId = junctionId;
		_localFlowName = localFlowName;
		_factor = factor;
	}

	public String getJunctionId()
	{
		return _junctionId;
	}

	public String getLocalFlowName()
	{
		return _localFlowName;
	}

	public double getFactor()
	{
		return _factor;
	}
}
