/*
 * Holds one row of a Puls storage-outflow-elevation table, with each value starting at negative
 * infinity until set.
 */
package hec.rss.model;

import java.io.Serializable;

public class PulsRecord implements Serializable, Cloneable
{
	public double stor = Double.NEGATIVE_INFINITY;
	public double outflow = Double.NEGATIVE_INFINITY;
	public double elev = Double.NEGATIVE_INFINITY;
	public PulsRecord()
	{
		stor = Double.NEGATIVE_INFINITY;
		outflow = Double.NEGATIVE_INFINITY;
		elev = Double.NEGATIVE_INFINITY;
	}
	public PulsRecord(double s, double o, double e)
	{
		stor = s;
		outflow = o;
		elev = e;
	}
	public synchronized Object clone()
	{
		PulsRecord sm = null;
		try
		{
			// Object.clone copies the three primitive doubles, so the copy shares no state with
			// this record.
			sm = (PulsRecord)super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}
		return sm;
	}
}
