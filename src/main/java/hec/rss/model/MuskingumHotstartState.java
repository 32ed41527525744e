/*
 * Captures a Muskingum routing's subreach outflows into a hotstart snapshot and later puts them
 * back. saveState copies the routing's current subreach outflows into _finalSubreachOutflow.
 * restoreState writes a copy of that array into the routing's first function-state slot and marks
 * the routing initialized. The reflective field accessors let AsciiSerializable read and write the
 * snapshot's fields.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public class MuskingumHotstartState extends RoutingHotstartState
												implements AsciiSerializable
{
	/**
	 * Stays null until saveState has run; while it is null, restoreState leaves the routing
	 * untouched.
	 */
	private double[] _finalSubreachOutflow ;

	public MuskingumHotstartState() 
	{
	}

	public MuskingumHotstartState(MuskingumRouting routing)
	{
		super(routing) ;
	}

	@Override
	public boolean restoreState() 
	{
		Function f = (Function)getRouting() ;
		if( f instanceof MuskingumRouting )
		{
			MuskingumRouting muskingum = (MuskingumRouting)f ;
			if( muskingum.functionStates != null && 0 < muskingum.functionStates.length && _finalSubreachOutflow != null )
			{
				muskingum.functionStates[0] = new double[_finalSubreachOutflow.length] ;
				double[] d = (double[])muskingum.functionStates[0] ;
				System.arraycopy(_finalSubreachOutflow, 0, d, 0, d.length) ;
				// With initialized set, computeRouting does not reseed the subreach outflows from
				// the upstream inflow.
				muskingum.initialized = true ;
			}
			// Returns true for any Muskingum routing, even when nothing was copied.
			return true ;
		}
		else
		{
			printErrorMessage("Routing type mismatch during hotstart restore for Reach " + f.getElement() + " expecting routing of " + this + " but have " + f) ;			
			return false ;
		}
	}

	@Override
	public void saveState(int functionState)
	{
		MuskingumRouting muskingum = (MuskingumRouting)getRouting() ;

		// if this method is called more times than there are function states
		// then just punt
		if( muskingum.functionStates == null || functionState >= muskingum.functionStates.length ) return ;

		double[] d = muskingum.subreachOutflow ;
		// The array is reused unless the subreach count changed, for example from 1 to 3.
		if( _finalSubreachOutflow == null || _finalSubreachOutflow.length != d.length )
			_finalSubreachOutflow = new double[d.length] ;

		System.arraycopy(d, 0, _finalSubreachOutflow, 0, d.length) ;
	}

	@Override
	public Object getFieldObject(Field f) 
	{
		try
		{
			return f.get(this) ;
		}
		catch(IllegalAccessException e)
		{
			// Fields this class cannot access are delegated to the superclass.
			return super.getFieldObject(f) ;
		}
	}

	@Override
	public boolean setFieldObject(Field f, Object value) 
	{
		try
		{
			f.set(this, value) ;
			return true ;
		}
		catch(IllegalAccessException e)
		{
			return super.setFieldObject(f, value) ;			
		}
		catch(IllegalArgumentException e)
		{
			return super.setFieldObject(f, value) ;						
		}
	}
}
