/*
 * Pairs a time with a frequency. It can report the time as a fractional day of the year and
 * replaces near-zero frequencies with 100.
 */
package hec.rss.plugins.w2.model;

import hec.heclib.util.HecTime;

/**
 * DateTimeFrequencyRecord contains a date and a computed frequency 
 */
public class DateTimeFrequencyRecord implements Cloneable
{
	public HecTime hecTime;
	public double frequency = 1.0;
	public DateTimeFrequencyRecord(HecTime timeValue, double value)
	{
		hecTime = timeValue;
		frequency = value;
	}
   /**
    * Get the Julian datetime value.
    */
	public double getJuilianDay()
	{
		hecTime.year();
		// Example: day 32 at 06:00 gives 32 + 360/1440 = 32.25.
		double julianDate = hecTime.dayOfYear() + hecTime.minutesSinceMidnight() / 1440.;
		return(julianDate);
	}
	public double getFrequency()
	{
		// Any value up to 0.0001, including zero and negatives, is reported as 100.
		if(frequency <= 0.0001)
			return(100.0);
		else
			return(frequency);
	}
	@Override
	public DateTimeFrequencyRecord clone()
	{
		DateTimeFrequencyRecord obj = null;
		try
		{
			// Object.clone copies fields, so the copy shares the same HecTime instance.
			obj =  (DateTimeFrequencyRecord)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println("clone: exception " + e);
			return(null);	
		}
		return(obj);
	}
}
