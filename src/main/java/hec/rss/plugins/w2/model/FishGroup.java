/*
 * Names a fish group with temperature and dissolved-oxygen limits. Groups with non-empty names are
 * equal when their names match.
 */
package hec.rss.plugins.w2.model;

public class FishGroup
{
	public double _minTemp;
	public double _maxTemp;
	public double _minDO;
	public double _maxDO;
	public String _groupName;

	public FishGroup(String groupName, double minTemp, double maxTemp, double minDO)
	{
		_groupName = groupName;
		_minTemp = minTemp;
		_maxTemp = maxTemp;
		_minDO = minDO;
	}
	/**
	 * Limits stay at 0.0 until a setter is called.
	 */
	public FishGroup(String groupName)
	{
		_groupName = groupName;
	}
	@Override
	public boolean equals(Object obj)
	{
		// Names are compared only when both are non-empty. Otherwise equality falls back to
		// identity.
		if(obj instanceof FishGroup)
		{
			FishGroup fg = (FishGroup)obj;
			if(_groupName.length() > 0 && fg._groupName.length() > 0)
				return(_groupName.equals(fg._groupName));
		}
		return(super.equals(obj));
	}
	public String getFishGroup()
	{
		return(_groupName);	
	}
	public String getGroupName()
	{
		return(_groupName);
	}
	@Override
	public String toString()
	{
		return(_groupName);
	}
	public double getMinTemp()
	{
		return(_minTemp);
	}
	public void setMinTemp(double value)
	{
		_minTemp = value;
	}
	public void setMaxTemp(double value)
	{
		_maxTemp = value;
	}
	public double getMaxTemp()
	{
		return(_maxTemp);
	}
	public void setMinDO(double value)
	{
		_minDO = value;
	}
	public double getMinDO()
	{
		return(_minDO);
	}
}
