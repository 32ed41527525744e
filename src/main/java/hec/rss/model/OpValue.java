package hec.rss.model;

import hec.io.AsciiSerializable;
import hec.lang.annotation.Scriptable;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Class containing a constraint value. The value can either be a required minimum 
 * (TYPE_MIN), required maximum (TYPE_MAX), or a required static value (TYPE_STATIC).
 * This class is a low level class designed to integrate several rule results
 * to make a final decision, whereas the OpConstraint class is used to report less
 * complex information about a specific rule's results. 
 *
 */
public class OpValue implements AsciiSerializable, Comparable {

	/* ---- Members ---- */

	public int type = -1;
	/**
	 * The defaults mark an unset value: negative infinity for value, Float.MAX_VALUE for priority
	 * and Integer.MIN_VALUE for both ids. init() restores them.
	 */
	public double value = Double.NEGATIVE_INFINITY;
	public float priority = Float.MAX_VALUE;
	public int ruleid = Integer.MIN_VALUE;
	public int constraintid = Integer.MIN_VALUE;
	public Hashtable childFractionTable = null;

	/* ---- Methods ---- */

	@Scriptable
	public OpValue(){
	}

	@Scriptable
	public OpValue(double v){
		value = v;
	}

	@Scriptable
	public OpValue(int t, double v, float p){
		type = t;
		value = v;
		priority = p;
	}

	@Scriptable
	public OpValue(OpValue v){
		type = v.type;
		value = v.value;
		priority = v.priority;
		ruleid = v.ruleid;
		constraintid = v.constraintid;
		// childFractionTable is shared with the source, not copied.
		childFractionTable = v.childFractionTable;
	}

	@Scriptable
	public void init(){
		type = -1;
		value = Double.NEGATIVE_INFINITY;
		priority = Float.MAX_VALUE;
		ruleid = Integer.MIN_VALUE;
		constraintid = Integer.MIN_VALUE;
		childFractionTable = null;
	}

	@Scriptable
	public void init(int t, double v){
		type = t;
		value = v;
		childFractionTable = null;
	}

	@Scriptable
	public void init(int t, double v, float p, int ruleidx, int constraintidx){
		type = t;
		value = v;
		priority = p;
		ruleid = ruleidx;
		constraintid = constraintidx;
		childFractionTable = null;
	}

	@Scriptable
	public void init(OpValue v){
		type = v.type;
		value = v.value;
		priority = v.priority;
		ruleid = v.ruleid;
		constraintid = v.constraintid;
		childFractionTable = v.childFractionTable;
	}

	/**
	 * Constrain self by other opvalue; rule and constraint ids are only
	 * taken over when they are set in the other opvalue.
	 */
	@Scriptable
	public void constrainBy(OpValue v){
		// Type, value and priority always take the other's values. childFractionTable is left
		// untouched.
		type = v.type;
		value = v.value;
		priority = v.priority;
		if(v.ruleid != Integer.MIN_VALUE){
			ruleid = v.ruleid;
		}
		if(v.constraintid != Integer.MIN_VALUE){
			constraintid = v.constraintid;
		}
	}

	/**
	 * @param Object o
	 * @return true of o is of type OpValue and properties equal those in this OpValue
	 */
	@Scriptable
	public boolean equals(Object o){
		if(!(o instanceof OpValue)){
			return false;
		}
		OpValue c = (OpValue)o;
		if(c.type != type){
			return false;
		}
		// Values compare with ==, so 0.0 and -0.0 match. childFractionTable plays no part in
		// equality.
		if(c.value != value){
			return false;
		}
		if(c.priority != priority){
			return false;
		}
		if(c.ruleid != ruleid){
			return false;
		}
		if(c.constraintid != constraintid){
			return false;
		}
		return true;
	}

	/**
	 * This OpValue is smaller if it's value is smaller. If the values are
	 * equal, then it is smaller if its type is smaller (TYPE_MIN < TYPE_MAX).
	 * If the values and types are equal, then the OpValue with the higher
	 * priority is smaller
	 */
	@Scriptable
	public int compareTo(Object o)
	throws ClassCastException
	{
		// Orders by value ascending, then type ascending, then priority descending. For example,
		// two values of 10.0 with type 0 and priorities 1 and 5 put priority 5 first. The ids are
		// ignored, so 0 here does not imply equals. A non-OpValue argument throws
		// ClassCastException.
		OpValue c = (OpValue)o;
		if(value < c.value){
			return -1;
		}
		if(value > c.value){
			return 1;
		}
		if(type < c.type){
			return -1;
		}
		if(type > c.type){
			return 1;
		}
		if(priority > c.priority){
			return -1;
		}
		if(priority < c.priority){
			return 1;
		}
		return 0;
	}
	
	@Override
	public String toString() {
		return "OpValue: value=" + value + " type=" + type;
	}	

	public Object getFieldObject(Field f){
		Object o = null;
		try{
			o=f.get(this);
		} catch(IllegalAccessException iae){
			// Returns null when reflective access is refused.
			return null;
		}
		return o;
	}
	
	public boolean setFieldObject(Field f, Object o){
		try{
			f.set(this, o);
			return true;
		}catch(IllegalAccessException iae){
			return false;
		}catch(IllegalArgumentException iae){
			return false;
		}
	}
	
	
}
