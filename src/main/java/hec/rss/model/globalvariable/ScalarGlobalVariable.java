package hec.rss.model.globalvariable;

import hec.heclib.util.HecTime;
import hec.lang.annotation.Scriptable;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.DayOfWeek;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.time.Month;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * A single scalar (member) value. 
 * <p>Example: A gate height parameter</p>
 * <p>This type can be further subdivided by its {@link ScalarDataType ScalarDataType}</p>
 */
public class ScalarGlobalVariable extends BaseGlobalVariable implements GlobalVariable
{
	/**
	 * A date/time format utilized by this class.
	 */
	public static final String DATE_TIME_FORMAT = "ddMMMyyyy HHmm";
	/**
	 * A seasonal date format utilized by this class.
	 */
	public static final String SEASONAL_DATE_FORMAT = "ddMMM";
	/**
	 * A date format utilized by this class.
	 */
	public static final String DATE_FORMAT = "ddMMMyyyy";
	
	/**
	 * The data type represented by this object.
	 */
	private ScalarDataType _dataType = ScalarDataType.INTEGER;
	/**
	 * A list of acceptable values.
	 */
	private List<String> _selectionList = new ArrayList<String>();	
	/**
	 * The minimum acceptable value.
	 */
	private String _minLimit;
	/**
	 * The maximum acceptable value.
	 */
	private String _maxLimit;
	/**
	 * is there a selection list?
	 */
	private boolean _isSelectionList= false;
	/**
	 * is there a minimum value?
	 */
	private boolean _isMinSelected= false;
	/**
	 * is there a maximum value?
	 */
	private boolean _isMaxSelected= false;
	/**
	 * The parameter associated with this object.
	 */
	private String _parameter;

	/**
	 * Constructs the ScalarGlobalVariable.
	 */
	public ScalarGlobalVariable()
	{
	}

	/**
	 * Constructs the ScalarGlobalVariable.
	 * @param network - the system this variable belongs to
	 */
	public ScalarGlobalVariable(RssSystem network)
	{
		super(network);
	}
	
	/**
	 * Creates a copy of this Scalar Global Variable.
	 * @return the copy
	 */
	@Override
	public ScalarGlobalVariable clone()
	{
		// super.clone() copies field references; only the selection list is rebuilt below.
		ScalarGlobalVariable sgVar = (ScalarGlobalVariable) super.clone();
		
		//deep copy
		sgVar.setDataType(this.getDataType());
		
		// The selection list is copied into a new ArrayList so the clone and the original do not
		// share one list after super.clone().
		List<String> list = this.getSelectionList();
		List<String> copy = new ArrayList<String>();
		List<String> tmp;
		tmp = new ArrayList<String>();
		tmp.addAll(list);
		for (int i = 0; i < tmp.size(); i++)
		{
			copy.add(tmp.get(i));
		}
		
		sgVar._selectionList = copy;
		return sgVar;
	}	
	
	
	/**
	 * Gets the GlobalVariableType for this object.
	 * @return GlobalVariableType.SCALAR
	 */
	@Override
	public GlobalVariableType getType()
	{
		return GlobalVariableType.SCALAR;
	}

	/**
	 * Clears out this objects current selection list and replaces it with
	 * the given selection list.
	 * @param selectionList - The new selection list
	 */
	public void setSelectionList(List<String> selectionList)
	{
		// Once an input variable has data, its selection list is fixed, and setSelectionList
		// has no effect.
		if (isInput() && super.globalVariableData != null )
		{
			return;
		}	

		_selectionList = selectionList;
	}
	
	/**
	 * Sets the value associated with this object. Ignored for input variables.
	 * @param value - The value to set
	 */
	@Scriptable
	public void setValue(Object value)
	{
		// Input variables ignore scripted writes, and nothing is stored until data is attached.
		if (isInput())
		{
			return;
		}	
		
		if (this.globalVariableData != null )
		{
			this.globalVariableData.setValue(value);
		}	
	}

	/**
	 * Sets the value associated with this object. Ignored for input variables.
	 * @param value - The value to set
	 */
	@Scriptable
	public void setValue(int value)
	{
		if (isInput())
		{
			return;
		}	
		
		if (this.globalVariableData != null )
		{
			this.globalVariableData.setValue(value);
		}	
	}

	/**
	 * Sets the value associated with this object. Ignored for input variables.
	 * @param value - The value to set
	 */
	@Scriptable
	public void setValue(double value)
	{
		if (isInput())
		{
			return;
		}	
		
		if (this.globalVariableData != null )
		{
			this.globalVariableData.setValue(value);
		}	
	}

	/**
	 * Sets the value associated with this object. Ignored for input variables.
	 * @param value - The value to set
	 */
	@Scriptable
	public void setValue(boolean value)
	{
		if (isInput())
		{
			return;
		}	
		
		if (this.globalVariableData != null )
		{
			this.globalVariableData.setValue(value);
		}	
	}
	
	/**
	 * Sets the minimum value this Scalar Global Variable can be.
	 * <p>
	 * If the Scalar Global Variable is not an input or has already had
	 * its value set, the given value is ignored. A value that can not be
	 * parsed into this object's data type is ignored as well.
	 * </p>
	 * @param value - the minimum value
	 */
	@Scriptable
	public void setMinLimit(Object value)
	{
		// Limits can change only on an input variable that has no data attached yet; once data
		// exists, every setter returns without effect.
		if (!isInput() || this.globalVariableData != null )
		{
			return;
		}	
		
		// A null or empty value clears the limit instead of being rejected.
		if( value == null || value.toString().isEmpty())
		{
			_minLimit = null;
			return;
		}
		
		// check to make sure that this is a valid value
		Object minLimit = GlobalVariableUtils.parseValue(null, null, value.toString(), this.getDataType());
		if(minLimit == null)
		{
			return;
		}
		_minLimit = value.toString();
	}
	
	/**
	 * Sets the minimum value this Scalar Global Variable can be.
	 * <p>
	 * Only works if this object's data type is Integer.
	 * If the Scalar Global Variable is not an input or has already had
	 * its value set, the given value is ignored.
	 * </p>
	 * @param value - the minimum value
	 */
	@Scriptable
	public void setMinLimit(int value)
	{
		if (!isInput() || this.globalVariableData != null )
		{
			return;
		}	
		
		// This is silently ignored unless the type is INTEGER, so a DOUBLE variable needs
		// setMinLimit(5.0) or the Object overload; an int argument does nothing.
		if(this.getDataType() == ScalarDataType.INTEGER)
		{
			_minLimit = String.valueOf(value);
		}
	}
	
	/**
	 * Sets the minimum value this Scalar Global Variable can be.
	 * <p>
	 * Only works if this object's data type is Double.
	 * If the Scalar Global Variable is not an input or has already had
	 * its value set, the given value is ignored.
	 * </p>
	 * @param value - the minimum value
	 */
	@Scriptable
	public void setMinLimit(double value)
	{
		if (!isInput() || this.globalVariableData != null )
		{
			return;
		}	
		
		// This is silently ignored unless the type is DOUBLE; an INTEGER variable needs the int or
		// Object overload.
		if(this.getDataType() == ScalarDataType.DOUBLE)
		{
			_minLimit = String.valueOf(value);
		}
	}
	
	/**
	 * Returns the minimum limit for this object
	 * @return the minimum limit
	 */
	@Scriptable
	public Object getMinLimit()
	{
		// With no time step, values that depend on one are parsed without that context.
		return getValueAsType(null, _minLimit);
	}
	
	/**
	 * Returns the minimum limit for this object
	 * @param timeStep - the time step to use for calculating date/time value
	 * @return the minimum limit
	 */
	@Scriptable
	public Object getMinLimit(RunTimeStep timeStep)
	{
		return getValueAsType(timeStep, _minLimit);
	}

	/**
	 * Returns the maximum limit for this object
	 * @return the maximum limit
	 */
	@Scriptable
	public Object getMaxLimit()
	{
		return getValueAsType(null, _maxLimit);
	}
	
	/**
	 * Returns the maximum limit for this object
	 * @param timeStep - the time step to use for calculating date/time value
	 * @return the maximum limit
	 */
	@Scriptable
	public Object getMaxLimit(RunTimeStep timeStep)
	{
		return getValueAsType(timeStep, _maxLimit);
	}

	/**
	 * Sets the maximum value this Scalar Global Variable can be.
	 * <p>
	 * If the Scalar Global Variable is not an input or has already had
	 * its value set, the given value is ignored. A value that can not be
	 * parsed into this object's data type is ignored as well.
	 * </p>
	 * @param value - the maximum value
	 */
	@Scriptable
	public void setMaxLimit(Object value)
	{
		if (!isInput() || this.globalVariableData != null )
		{
			return;
		}	
		
		// if value is null then clear it out
		if( value == null || value.toString().isEmpty())
		{
			_maxLimit = null;
			return;
		}
		
		// check to make sure that this is a valid value
		Object maxLimit = GlobalVariableUtils.parseValue(null, null, value.toString(), this.getDataType());
		if(maxLimit == null)
		{
			return;
		}
		_maxLimit = value.toString();		
	}
	
	/**
	 * Sets the maximum value this Scalar Global Variable can be.
	 * <p>
	 * Only works if this object's data type is Integer.
	 * If the Scalar Global Variable is not an input or has already had
	 * its value set, the given value is ignored.
	 * </p>
	 * @param value - the maximum value
	 */
	@Scriptable
	public void setMaxLimit(int value)
	{
		if (!isInput() || this.globalVariableData != null )
		{
			return;
		}	

		if(this.getDataType() == ScalarDataType.INTEGER)
		{
			_maxLimit = String.valueOf(value);
		}
	}
	
	/**
	 * Sets the maximum value this Scalar Global Variable can be.
	 * <p>
	 * Only works if this object's data type is Double.
	 * If the Scalar Global Variable is not an input or has already had
	 * its value set, the given value is ignored.
	 * </p>
	 * @param value - the maximum value
	 */
	@Scriptable
	public void setMaxLimit(double value)
	{
		if (!isInput() || this.globalVariableData != null )
		{
			return;
		}	
		
		if(this.getDataType() == ScalarDataType.DOUBLE)
		{
			_maxLimit = String.valueOf(value);
		}
	}
	
	/**
	 * Returns an unmodifiable list of selections
	 * @return an unmodifiable list of selections
	 */
	@Scriptable
	public List<String> getSelectionList()
	{
		// This is a read-only view over the live list, so later appends show through it.
		return Collections.unmodifiableList(_selectionList);
	}
	
	/**
	 * Appends an object to the selection list.
	 * <p>
	 * The object is converted to a string before it is added.
	 * </p>
	 * @param selection - the selection to add
	 */
	@Scriptable
	public void appendToSelectionList(Object selection)
	{
		if (selection != null)
		{
			String strSelection = selection.toString();
			
			// Duplicates are detected by string form only, so appending int 1 and then double 1.0
			// stores both "1" and "1.0".
			if (!_selectionList.contains(strSelection))
			{
				_selectionList.add(String.valueOf(strSelection));
			}
		}
	}
	
	/**
	 * Appends an integer to the selection list.
	 * @param selection - the selection to add
	 */
	@Scriptable
	public void appendToSelectionList(int selection)
	{
		appendToSelectionList(String.valueOf(selection));
	}
	
	/**
	 * Appends a double to the selection list.
	 * @param selection - the selection to add
	 */
	@Scriptable
	public void appendToSelectionList(double selection)
	{
		appendToSelectionList(String.valueOf(selection));
	}	

	/**
	 * Returns a 1-based index into the selection list for the current
	 * value associated with this object. 
	 * <p>
	 * If the object does not use a selection list, is not initialized, 
	 * or does not have a current value associated with it, a -2 is returned. 
	 * If the value is not in the selection list, a -1 is returned.
	 * </p>
	 * @return a 1-based index into the selection list
	 */
	@Scriptable
	public int getSelectionListIndex()
	{
		// -2 means there is nothing to look up, and -1 means the value is absent from the list.
		// For example, with the list ["A","B"] and the value "B", this returns 2.
		if(!isSelection() || this.globalVariableData == null)
		{
			return -2;
		}
		
		String value = this.globalVariableData.getValue();
		
		if(value == null)
		{
			return -2;
		}
		
		// This compares the raw stored string, not the parsed value, so a stored "5.0" is not
		// found against a list entry "5".
		int idx = _selectionList.indexOf(value);
		if(idx == -1)
		{
			return idx;
		}
		return idx+1;
	}
	
	/**
	 * Returns the length of the selection list.
	 * @return the length of the selection list.
	 */
	@Scriptable
	public int getSelectionListLength()
	{
		return _selectionList.size();
	}	
	
	/**
	 * Returns true if this object has a selection list, false otherwise.
	 */
	@Scriptable
	public boolean isSelection()
	{
		return _isSelectionList;
	}
	
	/**
	 * Returns the data type of this object.
	 * @return the data type
	 */
	@Scriptable
	public ScalarDataType getDataType()
	{
		return _dataType;
	}
	
	/**
	 * Gets the current value for this object and returns if as its
	 * defined type.
	 * @return the value for this object in its defined type.
	 */
	@Scriptable
	public Object getTypedValue()
	{
		if( this.globalVariableData != null)
		{
			return getValueAsType(null, this.globalVariableData.getValue());
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Gets the current value for this object and returns if as its
	 * defined type.
	 * @param timeStep - the time step to use for calculating date/time value
	 * @return the value for this object in its defined type.
	 */
	@Scriptable
	public Object getValue(RunTimeStep timeStep)
	{
		if( this.globalVariableData != null)
		{
			return getValueAsType(timeStep, this.globalVariableData.getValue());
		}
		else
		{
			return null;
		}
	}	
	
	/**
	 * Parses the given value into this objects data type.
	 * @param timeStep - the time step to use for calculating date/time value
	 * @param valueAsString - the value to be parsed
	 * @return the value in its proper form or null if there is a problem 
	 * 		converting it to the correct type.
	 */
	private Object getValueAsType(RunTimeStep timeStep, String valueAsString)
	{
		Object value = null;
		RunTimeWindow timeWindow = null;
		// use the run's time window when a run is available
		if (_network.getRssRun() != null)
		{
			timeWindow = _network.getRssRun().getRunTimeWindow();
		}

		// parseValue yields null when the text cannot be converted, which callers treat as "no
		// value".
		value = GlobalVariableUtils.parseValue(timeStep, timeWindow, valueAsString, getDataType());
		return value;		
	}

	/**
	 * Sets the data type for the object.
	 * @param dataType - the data type
	 */
	public void setDataType(ScalarDataType dataType)
	{
		_dataType = dataType;
	}

	/**
	 * Sets whether or not this object has a selection list
	 * @param hasSelectionList - true if this object has a selection list, false otherwise
	 */
	public void setIsSelectionList(boolean hasSelectionList)
	{
		_isSelectionList = hasSelectionList;
	}	
	
	/**
	 * Sets whether or not this object has a minimum limit.
	 * @param hasMinLimit - true if this object has a minimum limit, false otherwise
	 */
	public void setIsMinSelected(boolean hasMinLimit)
	{
		_isMinSelected = hasMinLimit;
	}	

	/**
	 * Sets whether or not this object has a maximum limit.
	 * @param hasMaxLimit - true if this object has a maximum limit, false otherwise
	 */
	public void setIsMaxSelected(boolean hasMaxLimit)
	{
		_isMaxSelected = hasMaxLimit;
	}
	
	/**
	 * @see ScalarGlobalVariable#isSelection()
	 */
	public boolean isSelectionList()
	{
		return _isSelectionList;
	}
	
	/**
	 * Returns true if this object has a minimum limit, false otherwise.
	 */
	public boolean isMinSelected()
	{
		return _isMinSelected;
	}
	
	/**
	 * Returns true if this object has a maximum limit, false otherwise.
	 */
	public boolean isMaxSelected()
	{
		return _isMaxSelected;
	}
	
	/**
	 * Returns the minimum limit as a string.
	 * <p>
	 * If the ScalarDataType is TIME, the limit is zero filled to
	 * be 4 digits.
	 * </p>
	 * @return the minimum limit as a string
	 */
	public String getMinLimitAsString()
	{
		String limit = _minLimit;
		if(getDataType() == ScalarDataType.TIME && _minLimit != null)
		{
			// TIME limits are padded to four digits, e.g. "800" becomes "0800".
			int timeAsInt = RMAIO.parseInt(_minLimit);
			limit = String.format("%04d", timeAsInt);
		}
		return limit;
	}
	
	/**
	 * Returns the maximum limit as a string.
	 * <p>
	 * If the ScalarDataType is TIME, the limit is zero filled to
	 * be 4 digits.
	 * </p>
	 * @return the maximum limit as a string
	 */
	public String getMaxLimitAsString()
	{
		String limit = _maxLimit;
		if(getDataType() == ScalarDataType.TIME && _maxLimit != null)
		{
			int timeAsInt = RMAIO.parseInt(_maxLimit);
			limit = String.format("%04d", timeAsInt);
		}
		return limit;
	}
	
	/**
	 * Returns a string describing this object.
	 */
	@Override
	public String getDescriptiveText()
	{
		String describe = isInput() ? "Input " : "Output ";
		describe += this.getDataType() + " Global Variable " + this.getName();
		return describe;
	}
	
	/**
	 * Gets the parameter associated with this object.
	 * <p>
	 * For data types other than Integer and Double, the data type name is returned.
	 * </p>
	 * @return the parameter associated with this object
	 */
	public String getParameter()
	{
		ScalarDataType dataType = getDataType();
		// Only numeric types carry a user parameter; other types report their data type name,
		// which is also what the report writes.
		if (ScalarDataType.INTEGER == dataType || ScalarDataType.DOUBLE == dataType)
		{
			return _parameter;
		}

		return dataType.toString();
	}	

	/**
	 * Sets the parameter associated with this object.
	 * @param parameter - the parameter to associate with this object
	 */
	public void setParameter(String parameter)
	{
		_parameter = parameter;
	}
	
	/**
	 * Checks to see if the value associated with this object is valid.
	 * @return
	 * <ul>
	 * <li>If the value/data type do not match, a message describing the mismatch</li>
	 * <li>If the value does not fall within the min/max range, a message describing why</li>
	 * <li>If a selection list exists and the value is not in the range, a message describing why it's not</li>
	 * <li>null if the value is valid</li>
	 * </ul>
	 */
	@Override
	public String hasValidValue()
	{	
		Object value = getTypedValue();
		// An unset value counts as valid.
		if(value == null)
		{
			// nothing to check yet
			return null;
		}

		String returnMessage = null;
		
		ScalarDataType dataType = getDataType();
		// With no limit or selection flag set, the value is accepted without checking that it
		// matches the data type.
		if( !(isMaxSelected() || isMinSelected() || isSelectionList()) )
		{
			// No kind of checking to do so return a null
			return null;
		}
		
		if( ScalarDataType.INTEGER == dataType )
		{
			// Integer.MIN_VALUE stays in place when a limit is absent or not numeric, and the
			// comparison below is guarded by RMAConst.isValidValue.
			int iValue = Integer.MIN_VALUE;
			int iLimit = Integer.MIN_VALUE;
			if( value instanceof Double)
			{
				// A Double value is truncated toward zero before any check, so 3.9 is tested as 3:
				// it fails a minimum of 4 and passes a maximum of 3.
				iValue = ((Double) value).intValue();
			}
			else if (value instanceof Integer)
			{
				iValue = ((Integer) value).intValue();
			}
			else
			{
				return "Value for Scalar Global Variable " + getName() + " is not an Integer. Its a " + value.getClass().getName();
			}
			if( isMinSelected() )
			{
				Object minLimit =  getMinLimit();
				if(minLimit instanceof Double)
				{
					iLimit	= ((Double) minLimit).intValue();				
				}
				else if(minLimit instanceof Integer)
				{
					iLimit = ((Integer) minLimit).intValue();
				}			
				
				if( RMAConst.isValidValue(iLimit) && iValue < iLimit)
				{
					return "Value (" + iValue + ") for Scalar Global Variable " + getName() + " is less than the minimum (" + iLimit + ") allowed";
				}
			}
			if( isMaxSelected() )
			{
				// The sentinel is reset so the max check cannot reuse the min limit when
				// getMaxLimit() yields nothing numeric.
				iLimit = Integer.MIN_VALUE;
				Object maxLimit =  getMaxLimit();
				if(maxLimit instanceof Double)
				{
					iLimit	= ((Double) maxLimit).intValue();				
				}
				else if(maxLimit instanceof Integer)
				{
					iLimit = ((Integer) maxLimit).intValue();
				}			
				
				if( RMAConst.isValidValue(iLimit) && iValue > iLimit)
				{
					return "Value (" + iValue + ") for Scalar Global Variable " + getName() + " is greater than the maximum (" + iLimit + ") allowed";
				}
			}	
			
    		// The selection check compares String.valueOf of the int, so list entries must be
    		// plain integer strings such as "3"; an entry "3.0" never matches.
    		if((returnMessage = checkSelectionList(String.valueOf(iValue)))!=null)
    		{
    			return returnMessage;
    		}
			
		}
		else if (  ScalarDataType.BOOLEAN ==  dataType )
		{
			// BOOLEAN gets only a type check; limits and the selection list are not applied.
			if( !(value instanceof Boolean))
			{
				return "Value for Scalar Global Variable " + getName() + " is not an Boolean. Its a " + value.getClass().getName();
			}
		}
		else if (  ScalarDataType.DATEANDTIME == dataType || ScalarDataType.TIME == dataType 
			|| ScalarDataType.SEASONAL_DATE == dataType || ScalarDataType.DATE == dataType )
		{
			if( !(value instanceof HecTime))
			{
				return "Value for Scalar Global Variable " + getName() + " is not a HecTime. Its a " + value.getClass().getName();
			}
			HecTime valueTime = (HecTime) value;
			if( isMinSelected() )
			{
				// The limit is parsed with no time step, the same way getTypedValue parses the
				// value, so both sides are compared on equal terms.
				HecTime minTime = (HecTime) getMinLimit();
				if(minTime != null && valueTime.lessThan(minTime))
				{
					return "Value (" + valueTime + ") for Scalar Global Variable " + getName() + " is less than the minimum (" + minTime + ") allowed";
				}
			}
			if( isMaxSelected() )
			{
				HecTime maxTime = (HecTime) getMaxLimit();
				if(maxTime != null && valueTime.greaterThan(maxTime))
				{
					return "Value (" + valueTime + ") for Scalar Global Variable " + getName() + " is greater than the maximum (" + maxTime + ") allowed";
				}
			}
			
    		// The selection list is matched against HecTime's string form, so entries must be
    		// written in that form to match.
    		if((returnMessage = checkSelectionList(String.valueOf(valueTime)))!=null)
    		{
    			return returnMessage;
    		}			
		}
		else if ( ScalarDataType.DAYOFWEEK ==  dataType )
		{
			if( !(value instanceof DayOfWeek))
			{
				return "Value for Scalar Global Variable " + getName() + " is not a hec.model.DayOfWeek. Its a " + value.getClass().getName();
			}
			DayOfWeek dayOfWeek = (DayOfWeek) value;
			DayOfWeek minDay;
			if( isMinSelected() )
			{
				minDay = (DayOfWeek) getMinLimit();
				if(minDay != null && dayOfWeek.compareTo(minDay)<0)
				{
					return "Value (" + dayOfWeek + ") for Scalar Global Variable " + getName() + " is less than the minimum (" + minDay + ") allowed";
				}
			}
			if( isMaxSelected() )
			{
				DayOfWeek maxDay = (DayOfWeek) getMaxLimit();
				if(maxDay != null && dayOfWeek.compareTo(maxDay)>0)
				{
					return "Value (" + dayOfWeek + ") for Scalar Global Variable " + getName() + " is greater than the maximum (" + maxDay + ") allowed";
				}
			}
			
    		if((returnMessage = checkSelectionList(String.valueOf(dayOfWeek)))!=null)
    		{
    			return returnMessage;
    		}					
		}
		else if ( ScalarDataType.DOUBLE == dataType)
		{
			if( !(value instanceof Double))
			{
				return "Value for Scalar Global Variable " + getName() + " is not an Double. Its a " + value.getClass().getName();
			}
			double dValue = ((Double)value).doubleValue();
			if( isMinSelected() )
			{
				Double dbLimit = (Double) getMinLimit();
				if( dbLimit != null && dValue < dbLimit)
				{
					return "Value (" + dValue + ") for Scalar Global Variable " + getName() + " is less than the minimum (" + dbLimit + ") allowed";
				}
			}
			if( isMaxSelected() )
			{
				Double dbLimit =  (Double) getMaxLimit();
				if( dbLimit != null && dValue > dbLimit )
				{
					return "Value (" + dValue + ") for Scalar Global Variable " + getName() + " is greater than the maximum (" + dbLimit + ") allowed";
				}
			}
			
    		// String.valueOf of a double always has a decimal part, e.g. 2 becomes "2.0", so a
    		// list entry "2" never matches a DOUBLE value.
    		if((returnMessage = checkSelectionList(String.valueOf(dValue)))!=null)
    		{
    			return returnMessage;
    		}		
    	}
		else if(ScalarDataType.MONTHOFYEAR == dataType)
		{
			if( !(value instanceof Month))
			{
				return "Value for Scalar Global Variable " + getName() + " is not a java.time.Month. Its a " + value.getClass().getName();
			}
			Month month = (Month) value;
			// Month order is JANUARY to DECEMBER, so a range cannot wrap across the new year; a
			// minimum of NOVEMBER with a maximum of FEBRUARY rejects every month.
			Month minDay;
			if( isMinSelected() )
			{
				minDay = (Month) getMinLimit();
				if(minDay != null && month.compareTo(minDay)<0)
				{
					return "Value (" + month + ") for Scalar Global Variable " + getName() + " is less than the minimum (" + minDay + ") allowed";
				}
			}
			if( isMaxSelected() )
			{
				Month maxDay = (Month) getMaxLimit();
				if(maxDay != null && month.compareTo(maxDay)>0)
				{
					return "Value (" + month + ") for Scalar Global Variable " + getName() + " is greater than the maximum (" + maxDay + ") allowed";
				}
			}
			
    		if((returnMessage = checkSelectionList(String.valueOf(month)))!=null)
    		{
    			return returnMessage;
    		}		
		}

		// Data types not handled above are treated as valid.
		return null;
	}	
	
	/**
	 * Outputs a ScalarGlobalVariable to an alternative input report
	 * @param report - the report being written
	 * @param rootElement - the element to add this variable's attributes to
	 */
	@Override
	public void outputReport(AlternativeInputReport report, Element rootElement)
	{
		super.outputReport(report, rootElement);
		String parameter = getParameter();
		if (parameter != null)
		{
			rootElement.setAttribute("Parameter", getParameter());
		}
		rootElement.setAttribute("DataType", getDataType().toString());		
		boolean hasSelection;
		rootElement.setAttribute("HasMinLimit", String.valueOf(isMinSelected()));
		rootElement.setAttribute("HasMaxLimit", String.valueOf(isMaxSelected()));
		Object value;
		value = getMinLimit();
		// A limit is written only when its flag is set and its text still parses.
		if (isMinSelected() && value != null)
		{
			rootElement.setAttribute("MinLimit", value.toString());
		}
		value = getMaxLimit();
		if (isMaxSelected() && value != null)
		{
			rootElement.setAttribute("MaxLimit", value.toString());
		}
		hasSelection = isSelection();	
		rootElement.setAttribute("HasSelectionList", String.valueOf(hasSelection));
		if( hasSelection )
		{
			List<String> selectionList = getSelectionList();
			Element selectionElem = new Element("SelectionList");
			rootElement.addContent(selectionElem);
			for(int i=0;i < selectionList.size(); i++)
			{
				// Selections become attributes Selection1..SelectionN, 1-based, in list order.
				selectionElem.setAttribute("Selection" + (i+1), selectionList.get(i));
			}
		}
	}
	
    /**
     * Check to verify that the given value is in the Selection List
     * @param sValue - the value to check
     * @return
     * 	<ul>
     * 		<li>a message describing the problem</li>
     * 		<li>null if the value is valid</li>
     * 	</ul>
     */
    private String checkSelectionList(String sValue)
	{
		String returnMessage = null;
		
		// The flag governs this, not the list contents: with the flag set and an empty list, every
		// value is rejected.
		if(!isSelectionList())
		{
			// no selection to obey so return null
			return returnMessage;
		}
		
		List<String> selectionList = getSelectionList();
		
		if(selectionList.contains(sValue))
		{
			return null;
		}
		else
		{
			// value not in the selection list
			return "Value (" + sValue + ") for Scalar Global Variable " + getName() + " is not in the selection list";			
		}
    }
	
    /**
     * Returns the <code>Object</code> associated with the given <code>Field</code>.
     * If the field can not be accessed, the parent classes getFieldObject()
     * will be called to try and obtain the object.
     */
	@Override
	public Object getFieldObject(Field field)
	{
		try
		{
			return field.get(this);
		}
		catch (IllegalAccessException e)
		{
		  	// no match try parent's implementation
			return super.getFieldObject(field);
		}
	}
	
	/**
     * Sets the given <code>Field</code> with the given <code>Object</code>,
     * returning true on success. If the field can not be set, the parent
     * classes setFieldObject() will be called to try and set the object.
     */
	@Override
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException | IllegalArgumentException e)
		{
		  	// no match try parent's implementation
			return super.setFieldObject(field, value);
		}
	}
	
	/**
	 * Returns a clone of this object as a GlobalVariable.
	 */
	@Override
	public GlobalVariable cloneGlobalVariable()
	{
	  return clone();
	}
}
