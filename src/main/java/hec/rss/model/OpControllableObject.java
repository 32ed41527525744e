/*
 * Abstract base for controllable objects that holds the parent operation controller. Clones share
 * that controller. The one-argument initOperationStep returns 0 and does nothing else. The
 * reflection accessors fall back to the superclass when a field cannot be read or written here.
 */
package hec.rss.model;

import hec.lang.NamedType;
import hec.model.RunTimeStep;

import java.lang.reflect.Field;

/**	OpControllableObject
 *	@sebs.erd
 *	@sebs.companion
 */
public abstract class OpControllableObject extends NamedType
	implements OpControllable, RssReturnStatusConstants
{
	/** 
	 * @sebs.contains
	 */
	OpController _parentOpController;

	@Override
	public synchronized Object clone()
	{
		OpControllableObject oco = null;
		try
		{
			// The clone keeps a reference to the same parent controller.
			oco = (OpControllableObject)super.clone();
			oco._parentOpController = _parentOpController;
		}
		catch(CloneNotSupportedException e)
		{
			oco = null;
		}
		return oco;
	}

	@Override
	public void setController(OpController opc)
	{
		_parentOpController = opc;
	}

	/** 
	 * @sebs.operation
	 */
	public int initOperationStep(RunTimeStep step)
	{
		// This overload takes no compute type, unlike the two-argument method declared by
		// OpControllable.
		return 0;
	}

	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch(IllegalAccessException iae)
		{
			return super.getFieldObject(field);
		}		
	}
	
	/**
	 * <p>
	 * Sets the field object.
	 * </p>
	 */	
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			// A field that cannot be written here, or that is given a value of the wrong type, is
			// passed to the superclass.
			field.set(this, value);
			return true;
		}
		catch(IllegalAccessException iae)
		{
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException iae2)
		{
			return super.setFieldObject(field, value);
		}		
	}	
}
