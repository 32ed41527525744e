package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

/**
Class representing a channel type.
**/

public class ChannelType implements AsciiSerializable
{
/**
 * Constants take values in declaration order: UNKNOWN 0, TRAPEZOID 1, CIRCLE 2, EIGHT_POINT 3.
 * Reordering them changes equals(ChannelType) and hashCode().
 */
private static int nextValue = 0;
private int _value;

/**
 * Unknown Channel Type.
 */
	public static final ChannelType UNKNOWN = new ChannelType(nextValue++);

/**
 * Trapezoidal Channel Type.
 */
	public static final ChannelType TRAPEZOID = new ChannelType(nextValue++);

/**
 * Circular Channel Type.
 */
	public static final ChannelType CIRCLE = new ChannelType( nextValue++);

/**
 * 8 Point Channel Type.
 */
	public static final ChannelType EIGHT_POINT = new ChannelType( nextValue++);


	/**
	 * An instance made here has _value 0, which equals(ChannelType) treats as UNKNOWN.
	 */
	public ChannelType()
	{
	}

	private ChannelType( int vValue)
	{
		_value = vValue;
	}

/**
 * Returns true if the specified object has the same value as this channel
 * type.
 * @param ct is the channel type to compare.
 * @return true if the specified object has the same value as this channel
 * type.
 */
	public boolean equals( ChannelType ct)
	{
		// Compares by value and throws on a null argument. equals(Object) keeps identity, so the
		// overload chosen depends on the argument's static type.
		if(_value == ct._value)
		{
			return true;
		}
		return false;
	}

/**
 * Compares one object to another.
 */
	public boolean equals(Object obj)
	{
		return super.equals(obj);
	}

/**
 * Overrides Object: Returns the hashcode for this object
 */
	public int hashCode()
	{
		return _value;
	}

/**
 * Overrides Object: Returns the string representation for this object
 */
	public String toString()
	{
		// fromString() matches these strings, so renaming one changes what parses.
		if(_value == CIRCLE._value)
			return "Circle";
		else if(_value == EIGHT_POINT._value)
			return "8-point";
		else if(_value == TRAPEZOID._value)
			return "Trapezoid";
		else
			return "Unknown";
	}

/**
 * Returns the channel type for a given string of channel type.
 */
	public static ChannelType fromString(String vStr)
	{
		// Matching ignores case, unmatched text gives UNKNOWN, and a null string throws.
		if(vStr.equalsIgnoreCase(CIRCLE.toString()))
			return CIRCLE;
		else if(vStr.equalsIgnoreCase(EIGHT_POINT.toString()))
			return EIGHT_POINT;
		else if(vStr.equalsIgnoreCase(TRAPEZOID.toString()))
			return TRAPEZOID;
		else
			return UNKNOWN;
	}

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
