package hec.rss.model;

import hec.data.Parameter;
import hec.io.AsciiSerializable;
import hec.model.SeasonalRecord;

import java.io.Serializable;
import java.lang.reflect.Field;

/** 
 * SystemFlowLimitOpRule Model component of a PriroVan model
 * This object represents a single system Operation Rule.
 * 
 */

public class SystemFlowLimitOpRule extends SystemOpRule implements AsciiSerializable, Serializable {
	public static final int MIN = -1;

	public static final int MAX = 1;

	public static final String PARAMSTR_MAXRULE = "FLow-MaxRule";
	public static final String PARAMSTR_MINRULE = "FLow-MinRule";
	public static final String PARAMSTR_MAXRULEID = "FLow-Max-RuleId";
	public static final String PARAMSTR_MINRULEID = "FLow-Min-RuleId";

	int _limitType;

	int _rssNodeIndex = -1; // index of the rss river node

	SeasonalRecord _seasonalRecord = new SeasonalRecord();

	DayOfWeekMultiplier _multiplier = new DayOfWeekMultiplier();

	/**
	 * Constructor
	 */
	public SystemFlowLimitOpRule(){
		super();
		_limitType = MIN;
	}

	/**
	 * Constructor
	 * 
	 * @param name String
	 */
	public SystemFlowLimitOpRule(String name){
		// Calls this() first, so the MIN default is set before the name.
		this();
		setName(name);
	}

	/**
	 * Method getRssNodeIndex
	 * 
	 * @return int
	 */
	public int getRssNodeIndex(){
		return _rssNodeIndex;
	}

	/**
	 * Method setRssNodeIndex
	 * 
	 * @param index int
	 */
	public void setRssNodeIndex(int index){
		// Anything below -1 is stored as -1, the default.
		if (index < -1) {
			index = -1;
		}
		_rssNodeIndex = index;
	}

	/**
	 * Method setInterpolationType
	 * 
	 * @param type
	 */
	public void setInterpolationType(int type) {
		_seasonalRecord.setInterpolationType(type);
	}

	/**
	 * Method getInterpolationType
	 *
	 * @return int
	 */
	public int getInterpolationType(){
		return _seasonalRecord.getInterpolationType();
	}

	/**
	 * Method getSeasonalRecord
	 * 
	 * @return SeasonalRecord
	 */
	public SeasonalRecord getSeasonalRecord(){
		// Stamps the current unit system and the flow parameter on each call, then returns the
		// live record rather than a copy.
		_seasonalRecord.setUnitSystem(getUnitSystem());
		_seasonalRecord.setParameterId(Parameter.PARAMID_FLOW);
		return _seasonalRecord;
	}

	/**
	 * Method clone
	 * 
	 * @return Object
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		try {
			SystemFlowLimitOpRule copy = (SystemFlowLimitOpRule) super.clone();
			//default behavior supplied by superclass!
			copy._limitType = _limitType;
			copy._rssNodeIndex = _rssNodeIndex;
			// The record and the multiplier are cloned so that the copy shares neither with this
			// rule.
			copy._seasonalRecord = (SeasonalRecord) _seasonalRecord.clone();
			copy._multiplier = (DayOfWeekMultiplier) _multiplier.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			System.out.println("Error Cloning the System Flow Limit Op Rule " + getName());
			System.out.println(e.getMessage());
			return null;
		}
	}

	/**
	 * Method setLimitType
	 * 
	 * @param type int
	 */
	public void setLimitType(int type){
		// Values other than MIN and MAX are ignored, leaving the previous type in place. MIN is
		// the default.
		if (type == MIN || type == MAX) {
			_limitType = type;
		}
	}

	/**
	 * Method getLimitType
	 * 
	 * @return int
	 */
	public int getLimitType(){
		return _limitType;
	}

	/**
	 * Method getMultiplier
	 * 
	 * @return DayOfWeekMultiplier
	 */
	public DayOfWeekMultiplier getMultiplier(){
		return _multiplier;
	}

	/**
	 * Method setMultiplier
	 * 
	 * @param multiplier DayOfWeekMultiplier
	 */
	public void setMultiplier(DayOfWeekMultiplier multiplier){
		// Null is ignored, so the current multiplier stays.
		if (multiplier == null) {
			return;
		}
		_multiplier = multiplier;
	}

	/** 
	 * toString
	 *
	 * @return String
	 */
	@Override
	public String toString(){
		return getName();
	}

	/* (non-Javadoc)
	* @see hec.io.AsciiSerializable#getFieldObject(java.lang.reflect.Field)
	*/
	@Override
	public Object getFieldObject(Field field){
		Object obj = null;
		try {
			obj = field.get(this);
		} catch (IllegalAccessException e) {
			// Falls back to the superclass when this class cannot access the field.
			obj = super.getFieldObject(field);
		}
		return obj;
	}

	@Override
	public boolean setFieldObject(Field field, Object fieldObj){
		try {
			field.set(this, fieldObj);
			return true;
		} catch (IllegalAccessException e) {
			// Both an inaccessible field and a value of the wrong type are passed on to the
			// superclass.
			return super.setFieldObject(field, fieldObj);
		} catch (IllegalArgumentException e) {
			return super.setFieldObject(field, fieldObj);
		}
	}
}
