/*
 * A ParamDouble whose getValue multiplies the stored value by a settable factor (default 1.0),
 * passing invalid values through unscaled; getValueNoFactor returns the raw value.
 */
package hec.rss.client.reports;

import hec.data.ParamDouble;

import rma.util.RMAConst;

public class ScaledParamDouble
	extends ParamDouble
{
	private double _factor = 1.0;

	ScaledParamDouble(
		double v,
		int n,
		int p)
	{
		super(v, n, p);
	}

	@Override
    public double getValue()
	{
		double v = super.getValue();
		if(!RMAConst.isValidValue(v))
		{
			return v;
		}

		return v * _factor;
	}

	public double getValueNoFactor()
	{
		return super.getValue();
	}

	public void setFactor(double d)
	{
		_factor = d;
	}
}
