package hec.rss.model;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.io.AsciiSerializable;
import hec.lang.InvalidStateException;

import java.lang.reflect.Field;

import rma.util.RMAConst;

/**
 * This is the base class for all channel Types to derive from.  Channel has the responsibility of 
 * being able to calculate the following.  
 * 
 *  - Celerity - as a function of depth
 *  - Top Width - as a function of depth
 *  - Depth - as a function of flow
 */
public abstract class Channel implements AsciiSerializable
{
/*----------------------------------------------------------------------------------------*
*                               Class data members                                       *
*-----------------------------------------------------------------------------------------*/

	protected double _length;  // channel length, U.S. ft or m
	protected double _slope;       // channel slope, ft/ft or m/m
	/**
	 * isValid() rejects 0. CircularChannel picks its coefficient by whether this value is 1.
	 */
	protected int    _unitSystem = 0;  // 0 means not set

/*----------------------------------------------------------------------------------------*
*                                   Constructors                                         *
*-----------------------------------------------------------------------------------------*/
/**
 *  The default constructor.
 */
	public Channel()
	{
	}

/*----------------------------------------------------------------------------------------*
*                                 Public methods                                         *
*-----------------------------------------------------------------------------------------*/
/**
 *  Get the channel's length.  Units are U.S. feet or metres.
 */
	public double getLength()
	{
		return _length;
	}

/**
 *  Get the channel's slope.  Units are ft/ft or m/m.
 */
	public double getSlope()
	{
		return _slope;
	}

/**
 *  Set the channel's length.  Units are U.S. feet or metres.
 */
	public void setLength(double d)
	{
		_length = d;
	}

/**
 *  Set the channel's slope.  Units are ft/ft or m/m.
 */
	public void setSlope(double d)
	{
		_slope = d;
	}

	/**
	 *  Get the channel's length.  Data for ParamDouble supplied by method.
	 */
	public void getLength(ParamDouble pd)
	{
		// The ParamDouble is filled in the channel's own unit system, with a precision of 2.
		pd.setValue(_length);
		pd.setUnitSystem(getUnitSystem());
		pd.setPrecision(2);
		pd.setParameterId(Parameter.PARAMID_LENGTH);		
	}

	/**
	 *  Set the channel's channelLength.  Unit system supplied in ParamDouble.
	 */
	public void setchannelLength(ParamDouble pd)
	{
		// A null ParamDouble is ignored. A value in another unit system is converted to this
		// channel's unit system before it is stored.
		if(pd == null){
			return;
		}

		int us = getUnitSystem();
		if(us == pd.getUnitSystem()){
			_length = pd.getValue();
			return;
		}

		_length = pd.convertToUnitSystem(us);
	}	
/**
 *  Get the unit system of this channel
 */
	public int getUnitSystem()
	{
		return _unitSystem;
	}
	public void setUnitSystem(int vUnitSystem)
	{
		_unitSystem = vUnitSystem;
	}

/**
 * Returns the type of this channel.
 */
	public ChannelType getChannelType()
	{
		return ChannelType.UNKNOWN;
	}

/**
 *  When overridden, each channel is responsible for checking to make sure
 *  that the state of its internal data members is valid (e.g. all data
 *  members must be valid).
 */
	public boolean isValid() throws InvalidStateException
	{
		// Checks run in the order type, slope, length, unit system. The first failure throws, so
		// this never returns false.
		if(getChannelType() == ChannelType.UNKNOWN)
		{
			System.out.println("ERROR: Channel type has not been set");
            throw new InvalidStateException(this, "Channel type has not been set");
		}
		
		// Slope and length must be valid numbers strictly greater than zero.
		if((!RMAConst.isValidValue(_slope)) || (_slope <= 0.0))
		{
			System.out.println("ERROR: Invalid channel slope");
            throw new InvalidStateException(this, "Invalid Channel Slope. Slope ("
                    + _slope
                    + ") is not a valid value or is less than or equal to 0");
		}
		
		if((!RMAConst.isValidValue(_length)) || (_length <= 0.0))
		{
			System.out.println("ERROR: Invalid channel length");
            throw new InvalidStateException(this, "Invalid Channel length. Length ("
                    + _length
                    + ") is not a valid value or is less than or equal to 0");
		}
		
		if(_unitSystem == 0)
		{
			System.out.println("ERROR: Unit system has not been set for channel");
            throw new InvalidStateException(this, "Unit system has not been set for channel");
		}
		
		return true;
	}
/**
 *  Get the celerity at a given water depth.  Depth is in U.S. feet or metres.
 */
	public abstract double getCelerity(double depth);    

/**
 * Get the top width at a given water depth.  Depth is in U.S. feet or metres.  Top width is
 * in U.S. feet or metres.
 */
	public abstract double getTopWidth(double depth);

/**
 *  Get the water's depth given a flow.
 */
	public abstract double getDepth(double flow);

	/**
	 * An inaccessible field reads as null and a failed write returns false, instead of throwing.
	 */
	public Object getFieldObject(Field fld)
	{
		try{
			return fld.get(this);
		}catch(IllegalAccessException iae){
			return null;
		}
	}
	
	public boolean setFieldObject(Field fld, Object value)
	{
		boolean result;
		
		try{
			fld.set(this, value);
			result = true;
		}catch(IllegalAccessException iae){
			result = false;
		}catch(IllegalArgumentException aae){
			result = false;
		}
    
		return result;
	}
}
