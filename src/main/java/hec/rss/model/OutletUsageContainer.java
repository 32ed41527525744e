/*
 * Holds one gate's usage settings for OutletUsageModel: its id plus the used and required flags.
 * The reflective field accessors serve ASCII serialization and return null or false instead of
 * throwing when access fails or the value's type does not fit.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public class OutletUsageContainer implements AsciiSerializable
{
	private int _gateID;
	private boolean _use;
	private boolean _required;
	
	
	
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
	
	public void setGateID(int id)
	{
		_gateID = id;
	}
	
	public void setUse(boolean b)
	{
		_use = b;
	}
	
	public void setRequired(boolean b)
	{
		_required = b;
	}
	
	public int getGateID()
	{
		return _gateID;
	}
	
	public boolean getUse()
	{
		return _use;
	}
	
	public boolean getRequired()
	{
		return _required;
	}

}
