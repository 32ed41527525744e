/*
 * Base for a tree of saved simulation states, where each node keeps a name, a class name and a
 * list of child states. addChildState links each child back to its parent, and the hours to save,
 * hotstart time, file name, save start time, step counts and time series are all obtained by
 * climbing that chain to the root. At a node with no parent, the climbing getters return defaults
 * (0.0, null or 0), and a subclass supplies saveState and restoreState.
 */
package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.io.TimeSeriesContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class HotstartState implements AsciiSerializable
{
	/**
	 * Array slot used by subclasses when restoring a value, for example
	 * InducedSurchargeOpHotstartState writes back into slot 0.
	 */
	protected static final int defaultIndex = 0;
	private String _objName;
	private String _objClass;
	protected List<HotstartState> _childStates = new ArrayList<HotstartState>();
	/**
	 * Transient, so Java serialization skips it, and after deserialization the links must be
	 * rebuilt through addChildState or setParentState before any delegating call.
	 */
	private transient HotstartState parentState;
	public HotstartState()
	{
		
	}
	public HotstartState(String objName, String objClass)
	{
		this();
		setName(objName);
		setObjectClass(objClass);
	}
	
	public abstract void saveState(int timeStepsBack);
	
	public abstract boolean restoreState();
	
	public void setObjectClass(String objClass)
	{
		_objClass = objClass;
	}
	public String getObjectClass()
	{
		return _objClass;
	}
	
	public void setName(String objName)
	{
		_objName = objName;
	}
	public String getName()
	{
		return _objName;
	}
	public void addChildState(HotstartState childState)
	{
		if(childState == null)
		{
			return;
		}
		childState.setParentState(this);
		_childStates.add(childState);
	}
	
	/**
	 * The parent state is the parent HotstartState of this object
	 * @param parentState
	 */
	public void setParentState(HotstartState parentState)
	{
		this.parentState = parentState;
	}
	
	public double getHoursToSave()
	{
		if(parentState != null)
		{
			return parentState.getHoursToSave();
		}
		
		return 0.0;
	}
	public HecTime getHotstartTime()
	{
		if(parentState != null)
		{
			return parentState.getHotstartTime();
		}
		
		return null;
	}
	public String getFilename()
	{
		if(parentState != null)
		{
			return parentState.getFilename();
		}
		
		return null;
	}
	/**
	 * Goes straight to the parent with no null check, so it needs a parent or a subclass that
	 * overrides it; getTimeSeriesList has the same need.
	 */
	public void addTimeSeries(TimeSeriesContainer tsc)
	{
		parentState.addTimeSeries(tsc);
	}
	
	public List<TimeSeriesContainer> getTimeSeriesList()
	{
		return parentState.getTimeSeriesList();
	}
	public HotstartState getChildState(String objName, String objClass)
	{
		if(objName == null || objClass == null)
		{
			return null;
		}
		int numChildren = _childStates.size();
		HotstartState child;
		String childName;
		int index;
		
		for(int child_i = 0; child_i < numChildren; child_i++)
		{
			child = _childStates.get(child_i);
			
			// compare only the part of the child's name after the last ':'
			childName = child.getName();
			// Only the text after the last ':' is compared, so a child named "res1:gate" matches
			// objName "gate"; a name with no ':' is compared whole.
			index = childName.lastIndexOf(":");
			if(index >=0)
			{
				childName = childName.substring(index+1);
			}
			// Both the short name and the exact class string must match; the first such child in
			// insertion order is returned.
			if(objName.equals(childName))
			{
				if(objClass.equals(child.getObjectClass()))
				{
					return child;
				}
			}
			
		}
		return null;
		
	}
	
	protected void printErrorMessage(String message)
	{
		if(parentState != null)
		{
			// Each level prints after forwarding upward, so unless an ancestor overrides this, a
			// message from a grandchild is printed three times, root first.
			parentState.printErrorMessage(message);
		}
		System.out.println("printErrorMessage:" + message);
	}
	
	protected void printWarningMessage(String message)
	{
		if(parentState != null)
		{
			parentState.printWarningMessage(message);
		}
		System.out.println("printWarningMessage:" + message);
	}
	protected HecTime getSaveStartTime()
	{
		if(parentState != null)
		{
			return parentState.getSaveStartTime();
		}
		
		return null;
	}
	
	protected int getCurrentRunTimeStep()
	{
		if(parentState != null)
		{
			return parentState.getCurrentRunTimeStep();
		}
		
		return 0;
	}
	protected void calcNumStepsBack()
	{
		if(parentState != null)
		{
			parentState.calcNumStepsBack();
		}
	}
	
	protected int getNumStepsBack()
	{
		if(parentState != null)
		{
			return parentState.getNumStepsBack();
		}
		
		return 0;
	}
	public String toString()
	{
		return _objName;
	}
	
	public Object getFieldObject(Field field)
	{
		try
		{
			// Reads the field reflectively on this object; an inaccessible field yields null
			// rather than an exception.
			return field.get(this);
		}
		catch(IllegalAccessException aErr)
		{
		}
		
		return null;
	}
	
	public boolean setFieldObject(Field field, Object obj)
	{
		try
		{
			// Returns false when the field is inaccessible or the value does not fit its type.
			field.set(this, obj);
			return true;
		}
		catch(IllegalAccessException aErr)
		{
		}
		catch(IllegalArgumentException iaErr)
		{
		}

		return false;
	}
	
}
