/*
 * Named collection of release allocations keyed by an integer index, with reflective field get and
 * set for ASCII serialization.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.lang.NamedType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ReleaseAllocationSet extends NamedType
                                                      implements AsciiSerializable
{
	/**
	 * Adding under an index already present replaces its allocation; get and remove return null
	 * for an absent index.
	 */
	Map<Integer,ReleaseAllocation> _releaseAllocationMap;
	
	public ReleaseAllocationSet()
	{
		_releaseAllocationMap = new HashMap<Integer,ReleaseAllocation>();
	}
	
	public ReleaseAllocationSet(String name, String description)
	{
		// Name and description are stored directly, with no null or empty checks.
		this();
		_name = name;
		_description = description;
	}
	
	public ReleaseAllocation getReleaseAllocation(int index)
	{
		return _releaseAllocationMap.get(index);
	}
	
	public void addReleaseAllocation(int index, ReleaseAllocation releaseAllocation)
	{
		_releaseAllocationMap.put(index, releaseAllocation);
	}
	
	public ReleaseAllocation removeReleaseAllocation(int index)
	{
		return _releaseAllocationMap.remove(index);
	}
	
	@Override
	public Object getFieldObject(Field itemField)
	{
		Object obj = null;
		try
		{
			// An inaccessible field yields null; setFieldObject returns false on access or type
			// errors.
			obj = itemField.get(this);
		}
		catch(IllegalAccessException e)
		{
		}
		return obj;
	}

	@Override
	public boolean setFieldObject(Field itemField, Object value)
	{
		try
		{
			itemField.set(this, value);
		}
		catch(IllegalAccessException e)
		{
			return false;
		}
		catch(IllegalArgumentException e)
		{
			return false;
		}
		return true;
	}
}
