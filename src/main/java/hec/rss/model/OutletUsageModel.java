/*
 * Keeps one OutletUsageContainer per gate id, created once by setGateElements. The setters change
 * flags by id, and isUsed and isRequired look them up, answering false for unknown ids or before
 * setGateElements has run. The setters need the list to exist first, or they throw
 * NullPointerException.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes which gates are used or required.  Gates are referred to with
 * their elementID.
 */
public class OutletUsageModel implements AsciiSerializable
{
	private List _gateList;
	private boolean _uses;
	private boolean _required;
	private int[] _elementID;
	
	
	
	/**
	 * Set the gate to used or not used.
	 */
	public void setUsed(int id, boolean b)
	{
		// Stops at the first container with this id, whereas setRequired updates every match; an
		// unknown id changes nothing.
		for(int x =0; x < _gateList.size(); x++)
		{
			((OutletUsageContainer)_gateList.get(x)).getGateID();
			if(((OutletUsageContainer)_gateList.get(x)).getGateID() == id)
			{
				((OutletUsageContainer)_gateList.get(x)).setUse(b);
				break;
			}
		}
	}
	
	
	/**
	 * Set the gate to required.
	 */
	public void setRequired(int id, boolean b)
	{
		for(int x =0; x < _gateList.size(); x++)
		{
			if(((OutletUsageContainer)_gateList.get(x)).getGateID() == id)
			{
				((OutletUsageContainer)_gateList.get(x)).setRequired(b);
			}
		}
	}
	
	public Object getFieldObject(Field fld)
	{
		try{
			return fld.get(this);
		}
		catch(IllegalAccessException iae){return null;}
	}
	
	public boolean setFieldObject(Field f, Object o)
	{
		try{
			f.set(this, o);
			return true;
		}
		catch(IllegalAccessException iae){return false;}
		catch(IllegalArgumentException iae){return false;}
	}
	
	/**
	 * Sets up the container of the gates, once.  The usage fields can then be configured.
	 */
	public void setGateElements(int[] idNumbers)
	{
		// Only the first call has any effect: after setGateElements({3, 7}), a later
		// setGateElements({9}) keeps gates 3 and 7 and does not add 9.
		if(_gateList != null)
			return;
		_gateList = new ArrayList();
		_gateList.clear();
		for(int x =0; x < idNumbers.length; x++)
		{
			OutletUsageContainer container = new OutletUsageContainer();
			container.setGateID(idNumbers[x]);
			_gateList.add(container);
		}
	}
	
	public boolean isUsed(int elementID)
	{
		if(_gateList == null)
			return false;
		
		for(int x = 0; x < _gateList.size(); x++)
		{
			// True if any container with this id has its used flag set; isRequired works the same
			// way for the required flag.
			if(((OutletUsageContainer)_gateList.get(x)).getGateID() == elementID)
			{
				if(((OutletUsageContainer)_gateList.get(x)).getUse())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isRequired(int elementID)
	{
		if(_gateList == null)
			return false;
		
		for(int x = 0; x < _gateList.size(); x++)
		{
			if(((OutletUsageContainer)_gateList.get(x)).getGateID() == elementID)
			{
				if(((OutletUsageContainer)_gateList.get(x)).getRequired())
				{
					return true;
				}
			}
		}
		return false;
	}
}
