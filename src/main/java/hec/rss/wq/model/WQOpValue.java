package hec.rss.wq.model;

/**
 * What a water-quality rule decided for a water control device in a step: the intake elevation to
 * use and the range of intake elevations the rule allows. Undefined values are
 * Double.NEGATIVE_INFINITY.
 */
public class WQOpValue
{
	private double _value = Double.NEGATIVE_INFINITY;
	private double _minValue = Double.NEGATIVE_INFINITY;
	private double _maxValue = Double.NEGATIVE_INFINITY;

	public WQOpValue()
	{
	}

	public double getValue()
	{
		return _value;
	}

	public void setValue(double value)
	{
		_value = value;
	}

	/** The lowest value the rule allows. */
	public double getMinValue()
	{
		return _minValue;
	}

	public void setMinValue(double minValue)
	{
		_minValue = minValue;
	}

	/** The highest value the rule allows. */
	public double getMaxValue()
	{
		return _maxValue;
	}

	public void setMaxValue(double maxValue)
	{
		_maxValue = maxValue;
	}

	@Override
	public String toString()
	{
		return "WQOpValue[" + _value + " in " + _minValue + ".." + _maxValue + "]";
	}
}
