package hec.rss.model;

import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.io.Serializable;
import java.lang.reflect.Field;

import rma.util.RMAConst;

public class DayOfWeekMultiplier implements AsciiSerializable, AltInputReportInfc, Serializable, Cloneable {
    /**
     * Seven multipliers indexed Sunday = 0 to Saturday = 6, each 1.0 by default.
     */
    private double[] _multiplier;
	/**
	 * defaultsCached is valid only while multipliersChanged is false, so any write to _multiplier
	 * must set multipliersChanged. Both flags are transient, so after deserialization they are
	 * false until a setter runs.
	 */
	private transient boolean defaultsCached = false;
	private transient boolean multipliersChanged = true;
    /**
     * Index for the SUNDAY day of the week.
     */
    public static int SUNDAY = 0;
    /**
     * Index for the MONDAY day of the week.
     */
    public static int MONDAY = 1;
    /**
     * Index for the TUESDAY day of the week.
     */
    public static int TUESDAY = 2;
    /**
     * Index for the WEDNESDAY day of the week.
     */
    public static int WEDNESDAY = 3;
    /**
     * Index for the THURSDAY day of the week.
     */
    public static int THURSDAY = 4;
    /**
     * Index for the FRIDAY day of the week.
     */
    public static int FRIDAY = 5;
    /**
     * Index for the SATURDAY day of the week.
     */
    public static int SATURDAY = 6;
    
	public DayOfWeekMultiplier() {
        _multiplier = new double[7];
        for( int i=0; i < _multiplier.length; ++i){
        	_multiplier[ i] = 1.0;
        }
        multipliersChanged = true;
	}

	public boolean isDefaults() {
		int i;
		if( multipliersChanged) {
			defaultsCached = true;
			for( i = SUNDAY; i <= SATURDAY; ++i) {
				// A value counts as non-default only if it differs from 1.0 and RMAConst treats it
				// as valid.
				if( ( _multiplier[i] != 1.0 ) && RMAConst.isValidValue( _multiplier[i])) {
					defaultsCached = false;
					break;
				}
			}
			multipliersChanged = false;
		}
		return defaultsCached;
	}

	public double getLargestMultiplier() {
		// Starting at 0 means that if every entry is negative or negative infinity, the result is
		// 0.
		double maxMult = 0.0f;
		
		if( isDefaults()) {
			return 1.0f;
		}
		
		int n;
		if( _multiplier == null) {
			return 1.0f;
		}
		n = _multiplier.length;
		
		for( int i = 0; i < n; ++i) {
			if( _multiplier[i] != Double.NEGATIVE_INFINITY) {
				maxMult = Math.max( maxMult, _multiplier[i]);
			}
		}
		return maxMult;
	}

	public double getMultiplier( int day) {
		// The range check comes before the defaults check, so a bad index gives negative infinity
		// even when all multipliers are defaults.
		if( ( day < SUNDAY) || ( day > SATURDAY)) {
			return Double.NEGATIVE_INFINITY;
		}
		if( isDefaults()) {
			return 1.0;
		}
		return _multiplier[day];
	}

	public double getMultiplier( HecTime dateTime) {
		// Here the defaults check comes first, so an out-of-range day still gives 1.0 when the
		// multipliers are defaults.
		if( isDefaults()) {
			return 1.0;
		}
		int day;
		if( ( ( day = RunTimeStep.getDayOfWeek( dateTime)) < SUNDAY) || ( day > SATURDAY)) {
			return Double.NEGATIVE_INFINITY;
		}
		return _multiplier[day];
	}

	public double getMultiplier( RunTimeStep ts) {
		if( isDefaults()) {
			return 1.0;
		}
		int day;
		if( ( ( day = ts.getDayOfWeek()) < SUNDAY) || ( day > SATURDAY)) {
			return Double.NEGATIVE_INFINITY;
		}
		return _multiplier[day];
	}

	public void setMultiplier( int day, double multiplier) {
		// An out-of-range day is ignored without error.
		if( ( day < SUNDAY) || ( day > SATURDAY)) {
			return;
		}
		_multiplier[day] = multiplier;
		multipliersChanged = true;
	}

  	/**
   	* Object clone method.  An shallow copy of the DayOfWeekMultipliers object
   	* is created by using the default clone method, and then a copy of
   	* the _multiplier array is created.
  	* @return       Object that is equal to this DayOfWeekMultipliers.
   	*/
   	@Override
   	public Object clone() throws CloneNotSupportedException {
   		  DayOfWeekMultiplier newWeekMults;
	
   		  try {
   				// super.clone copies the cached flags. The copy then gets its own 7-element array,
   				// filled from this one.
   				newWeekMults = (DayOfWeekMultiplier) super.clone();
			
   				// Copy the multiplier array.
   				newWeekMults._multiplier = new double[7];
   				System.arraycopy(_multiplier, 0, newWeekMults._multiplier, 0, _multiplier.length);
	
   				return newWeekMults;
			
   			} catch (CloneNotSupportedException cnse ) {
				return null;
			}
	}

   	/**
    * Used to get if a field in this object is considered to be a FieldObject.
    * @param aField  Name of field in this object to use in returning the
    *   FieldObject.
    * @return fieldObj  Object of supported XMLSerializable implementation that
    *   represents the aField in this object.
    */
    public Object getFieldObject(Field aField) {
        Object fieldObj;
        try {
        	fieldObj = aField.get(this);
        } catch (IllegalAccessException ex) {
      		  // Unlike Dam, there is no superclass fallback; an inaccessible field gives null.
      		  fieldObj = null;
        }
        return fieldObj;
   	}

    /**
    * Used to get if a field in this object is considered to be a FieldObject.
    * @param aField  Name of field in this object to use in returning the
    *   FieldObject.
    * @param   newObj The FieldObject to add to this object.
    * @return   boolean that is true if the new object was added successfully
    *   not added to this object, meaning that it doesn't support the field
    *   or the field name.
    */
    public boolean setFieldObject(Field aField, Object newObj) {
      boolean replacedObject;
   	   try {
      		aField.set(this, newObj);
   			replacedObject = true;
    		} catch (IllegalAccessException ex) {
      		replacedObject = false;
   		} catch (IllegalArgumentException ex) {
      		replacedObject = false;
   		}
      	return replacedObject;
  	}

	/* (non-Javadoc)
	 * @see hec.rss.model.reports.AltInputReportInfc#outputReport(hec.rss.model.reports.AlternativeInputReport, org.jdom.Element)
	 */
	@Override
	public void outputReport(AlternativeInputReport rpt, org.jdom.Element elem) {
		// The seven values are written as array elements under a "Multiple" child.
		org.jdom.Element mults = new org.jdom.Element( "Multiple");
		elem.addContent( mults);
		
		XMLUtilities.createArrayElements( mults, _multiplier);
	}
}
