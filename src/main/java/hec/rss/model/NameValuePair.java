/*
 * Pairs a name with a typed value and exposes both fields to AsciiSerializable through reflection.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

@SuppressWarnings("unchecked")
public class NameValuePair<T> implements AsciiSerializable
{
	private String _name ;
	private T _value ;

	public NameValuePair()
	{
	}

	public NameValuePair(String name, T value)
	{
		_name = name ;
		_value = value ;
	}

	/**
	 * This is a shallow copy: the clone shares the same value object, because only the reference
	 * is copied.
	 */
	@Override
	public NameValuePair<T> clone()
	{
		NameValuePair p = new NameValuePair() ;

		p.setName(getName()) ;
		p.setValue(getValue()) ;
			
		return p ;
	}

	public String getName()
	{
		return _name ;
	}
	
	public void setName(String name)
	{
		_name = name ;
	}

	public T getValue()
	{
		return _value ;
	}
	
	public void setValue(T value)
	{
		_value = value ;
	}
	
	public Object getFieldObject(Field f)
	{
		try
		{
			return f.get(this) ;
		}
		catch(IllegalAccessException e)
		{
			// A null result here cannot be told apart from a field that holds null.
			return null ;
		}
	}

	public boolean setFieldObject(Field f, Object value)
	{
		try
		{
			f.set(this, value) ;
			return true ;
		}
		catch(IllegalAccessException e)
		{
			// Setting fails with false when the field is inaccessible or the value has the wrong
			// type.
			return false ;			
		}
		catch(IllegalArgumentException e)
		{
			return false ;						
		}
	}	
}
