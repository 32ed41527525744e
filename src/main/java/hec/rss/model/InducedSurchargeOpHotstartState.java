package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

/**
 * In order to correctly hotstart the InducedSurchargeOpRule the variables
 * _lastGateOpening and _peakRelease must be saved.
 */
public class InducedSurchargeOpHotstartState
extends HotstartState
implements AsciiSerializable
{
	/**
	 * Not serialized, so only an instance built with a rule can save or restore.
	 */
	private transient InducedSurchargeOpRule rule;
	private double _lastGateOpening;
	private double _peakRelease;
	/**
	 * rule must be non-null; its name and class name become this state's name and class.
	 */
	public InducedSurchargeOpHotstartState(InducedSurchargeOpRule rule)
	{
		super(rule.getName(), rule.getClass().getName());
		this.rule = rule;
	}
	
	public boolean restoreState()
	{
		// Restore always writes slot 0, the current state, whatever lookback was saved. Null or
		// empty arrays are skipped.
		if(rule.savedPriorReleases != null && defaultIndex < rule.savedPriorReleases.length)
		{
			rule.savedPriorReleases[defaultIndex] = _lastGateOpening;
		}
		if(rule.savedPeakReleases != null && defaultIndex < rule.savedPeakReleases.length)
		{
			rule.savedPeakReleases[defaultIndex] = _peakRelease;
		}
		return true;
	}
	
	/**
	 * Saves the rule's values at the given number of time steps back.
	 * Lookback 0 is current state of simulation,
	 * 1 is one time_step_increment back and so on
	 * @param timeStepsBack
	 */
	public void saveState(int timeStepsBack)
	{
		// A lookback past the end of an array keeps the value saved before. A negative lookback
		// throws.
		if(rule.savedPriorReleases != null && timeStepsBack < rule.savedPriorReleases.length)
		{
			_lastGateOpening = rule.savedPriorReleases[timeStepsBack];
		}
		if(rule.savedPeakReleases != null && timeStepsBack < rule.savedPeakReleases.length)
		{
			_peakRelease = rule.savedPeakReleases[timeStepsBack];
		}
	}
	/**
	 * This is the getter for accessing the state's fields as POJO
	 * @param field
	 */
	public Object getFieldObject(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch(IllegalAccessException aErr)
		{
		}
		// The base class makes the same reflective call, so this fallback returns null when access
		// fails here too.
		return super.getFieldObject(field);
	}
	
	/**
	 * This is the setter for setting the state's fields as POJOs
	 * @param field
	 * @param obj
	 */
	public boolean setFieldObject(Field field, Object obj)
	{
		try
		{
			field.set(this, obj);
			return true;
		}
		catch(IllegalAccessException aErr)
		{
		}
		catch(IllegalArgumentException iaErr)
		{
		}
		return super.setFieldObject(field, obj);
	}
	
	
}
