/*
 * Holds the options for a release decision report: the reservoir name, whether to use the
 * simulation period (true by default), a start and end time, and a collection string. Setters
 * store the given references as they are. For ASCII serialization, fields are read and written by
 * reflection through the two field-access methods. clone is shallow, so a copy shares its HecTime
 * objects with the original.
 */
package hec.rss.client.reports;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;

public class ReleaseDecisionReportOptions implements AsciiSerializable, Serializable, Cloneable 
{
	String _resName = "";
	boolean _useSimPeriod = true;
	HecTime _startTime = new HecTime();
	HecTime _endTime = new HecTime();
	String _collection = "";

	public void setReservoirName(String name)
	{
		_resName = name;
	}
	
	public void setUseSimPeriod(boolean useSimPeriod)
	{
		_useSimPeriod = useSimPeriod;
	}
	
	public void setStartTime(HecTime startTime)
	{
		_startTime = startTime;
	}
	
	public void setEndTime(HecTime endTime)
	{
		_endTime = endTime;
	}
	
	public void setCollection(String collection)
	{
		_collection = collection;
	}
	
	public String getReservoirName()
	{
		return _resName;
	}
	
	public boolean getUseSimPeriod()
	{
		return _useSimPeriod;
	}
	
	public HecTime getStartTime()
	{
		return _startTime;
	}
	
	public HecTime getEndTime()
	{
		return _endTime;
	}
	
	public String getCollection()
	{
		return _collection;
	}	
	
	// Override the clone method
    public ReleaseDecisionReportOptions clone()
    {
        ReleaseDecisionReportOptions _clone = null;
        try
        {
            // Object.clone copies field values, so both copies point at the same start and end
            // HecTime instances.
            _clone = (ReleaseDecisionReportOptions)super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            // This class is Cloneable, so this branch is not reached during normal use; if it
            // were, null would be returned.
            System.out.println("Exception: " + ex.getMessage());
        }
        return _clone;
    }
    
    /**
     * Returns false when reflective access is denied. A value of the wrong type makes Field.set
     * throw IllegalArgumentException, which is passed on to the caller.
     */
    public boolean setFieldObject(Field field, Object value)
	{
		try 
		{
			field.set(this, value);
			return true;
		} 
		catch (IllegalAccessException e) 
		{
		}
		return false;
	}
	
	/**
	 * Returns null both when access is denied and when the field itself is null, so callers cannot
	 * tell these cases apart.
	 */
	public Object getFieldObject(Field field)
	{
		try 
		{
			return field.get(this);
		} 
		catch (IllegalAccessException e) 
		{
		}
		return null;
	}

}
