package hec.rss.plugins.opsupport.model;

import hec.geometry.WorldRect;
import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

import rma.util.RMAConst;

/**
 * Time Series DataSet class for OpSupport TimeSeries Charts.
 * Provides new default maximum/minimum values and default range.
 */
public class OpSupportTimeSeriesDataSet extends TimeSeriesDataSet
{
	//constants
    public static final double DEFAULT_MAXY = 10.0;
    /**
     * A range factor of 0.0 means no minimum range is applied.
     */
    public static final double DEFAULT_MINY = 1.0;
    public static final double DEFAULT_MINYRANGEFAC = 0.0;
    //default values for data
    private double _defaultMaxYValue = DEFAULT_MAXY;
    private double _defaultMinYValue = DEFAULT_MINY;
    private double _defaultMinYRangeFac = DEFAULT_MINYRANGEFAC; 

	public OpSupportTimeSeriesDataSet(TimeSeriesContainer timeSeries)
	{
		super(timeSeries);
	}

	/**
	 * Gets the default max value in the plot
	 */
	public double getDefaultMaxYValue()
	{
		return _defaultMaxYValue;	
	}
	
	/**
	 * Gets the default min value in the plot
	 */
	public double getDefaultMinYValue()
	{
		return _defaultMinYValue;
	}
	
	/**
	 * Gets the default minYRange
	 */
	public double getDefaultMinYRangeFac()
	{
		return _defaultMinYRangeFac;
	}
	
	/**
	 * Sets the default max value in the plot
	 */
	public void setDefaultMaxYValue( double maxY)
	{
		_defaultMaxYValue = maxY;
	}
	
	/**
	 * Sets the default min value in the plot
	 */
	public void setDefaultMinYValue( double minY)
	{
		_defaultMinYValue = minY;
	}
	
	/**
	 * Sets the default minYRange,  i.e. the minimum Y range of the data set.
	 */
	public void setDefaultMinYRangeFac(double minYRange)
	{
		_defaultMinYRangeFac = minYRange;
	}
	
	/**
	 * @return false if the user has set a default fix range for this dataset.  True otherwise.
	 */
	public boolean hasDefaultMinYRangeFac()
	{
		// The name reads inverted. True means the factor is still 0.0, that is unset, and
		// getBounds widens the range only when this returns false.
		if(_defaultMinYRangeFac == 0.0)
			return true;
		return false;
	}
	
	/**
	 * Computes the data bounds, using the default Y values where set and widening
	 * the Y range to the minimum range factor.
	 */
	@Override
	public WorldRect getBounds()
	{
		if (_timeSeries == null)
			return null;
		double value;
		// Bounds are computed once and cached. Only the range widening below runs on every call.
		if(bounds==null)
		{
			//start value at the max may have to be modified by the check on valid times.
			double minY = getDefaultMinYValue();
			double maxY = getDefaultMaxYValue();
			//bounds have not been defined yet.  Let's find them.
			int firstValidIdx = numberValues;
			for (int i = 0; i < numberValues ; i++)
			{
				// The first point with a valid time seeds the bounds. The defaults are used when
				// hasDefaultMaxYValue or hasDefaultMinYValue is true, otherwise that point's
				// value.
				if(RMAConst.isValidValue(times[i]))
				{

					double maxYToUse;
					if(hasDefaultMaxYValue())
					{
						maxYToUse = getDefaultMaxYValue();
					}
					else if (RMAConst.isValidValue(ydata[i]))
					{
						maxYToUse = (ydata[i]);
					}
					else
					{
						continue;
					}
					
				
					double minYToUse;
					
					if(hasDefaultMinYValue())
					{
						minYToUse = getDefaultMinYValue();
					}
					else if (RMAConst.isValidValue(ydata[i]))
					{
						minYToUse = (ydata[i]);
					}
					else
					{
						continue;
					}
					bounds = new WorldRect(times[i], maxYToUse, times[i], minYToUse);
					
					//set the index leaving the for loop.
					firstValidIdx = i;
					break;
				}
			}
			if (numberValues == 0)
			{
				bounds = new WorldRect(_timeSeries.startTime, maxY, _timeSeries.endTime, minY);
			}
			else
			{
				if (bounds == null)
				{
					//no valid value found, use the default range.
					bounds = new WorldRect(_timeSeries.startTime, maxY, _timeSeries.endTime, minY);
				}

				// East and west always come from the first and last times, whether or not those
				// times are valid.
				bounds.w = times[0];
				bounds.e = times[times.length-1];

				// Later values only push the limits outward, so default Y values act as starting
				// limits, not caps.
				for (int i = firstValidIdx+1; i < numberValues ; i++)
				{
						value = ydata[i];

					if (!RMAConst.isValidValue(value))
						continue;
					
					else if (!RMAConst.isValidValue(bounds.s) || bounds.s > value)
						bounds.s = value;
					if (!RMAConst.isValidValue(bounds.n) || bounds.n < value)
						bounds.n = value;
				}
			}
		
		}
		if(!hasDefaultMinYRangeFac() && bounds != null && RMAConst.isValidValue(bounds.s) && RMAConst.isValidValue(bounds.n))
		{
			double minrange = getDefaultMinYRangeFac();
			double range = bounds.height();
			double average = (bounds.s +bounds.n) * 0.5;
			
			// Widens evenly about the midpoint. Example with s=9, n=11 and factor 0.5: the average
			// is 10, the range 2 and the target 5, so s becomes 7.5 and n becomes 12.5. The
			// average is unchanged, so a repeat call finds the range wide enough.
			if(range < minrange * average)
			{
				bounds.s -= (minrange * average - range) * 0.5;
				bounds.n += (minrange * average - range) * 0.5;
			}
		}
		
		return bounds;
	}
}
