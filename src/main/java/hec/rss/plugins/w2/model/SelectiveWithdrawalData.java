/*
 * Holds a target temperature and a name for selective withdrawal.
 */
package hec.rss.plugins.w2.model;

/**
 * SelectiveWithdrawalData contains properties for a file to import into DSS 
 */
public class SelectiveWithdrawalData
{
	/**
	 * Stays at -Float.MAX_VALUE unless a temperature is given or set.
	 */
	private double targetTemperature = -Float.MAX_VALUE;
	public String _name;

	public SelectiveWithdrawalData(double temp)
	{
		targetTemperature = temp;
	}
	public SelectiveWithdrawalData(String name)
	{
		_name = name;	
	}
	public SelectiveWithdrawalData()
	{
	}
	public double getTargetTemperature()
	{
		return(targetTemperature);
	}
	public void setTargetTemperature(double temp)
	{
		targetTemperature = temp;
	}
}
