package hec.rss.model;

import java.util.Collections;
import java.util.Vector;

/**
 * Class for containing a set of constraint values. The values can either be 
 * required minimums (TYPE_MIN), required maximums (TYPE_MAX), or static 
 * values (TYPE_STATIC).
 *
 */
public class OpValueSet {

	/* ---- Members ---- */
	
	private Vector values = new Vector();


	/* ---- Methods ---- */
	
	public void setLimits(double upperLimit, double lowerLimit){
		// Replaces every stored value with exactly two, added lower then upper without sorting.
		// Float.MIN_VALUE is the smallest positive float, not a negative one.
		values.clear();
		// type 0 holds the lower limit, type 2 the upper limit
		values.add(new OpValue(0, lowerLimit, Float.MIN_VALUE));
		values.add(new OpValue(2, upperLimit, Float.MIN_VALUE));
	}

	public void addValue(OpValue value){
		if(value == null){
			return;
		}
		// Values already present by equals are skipped. Sorting after each add keeps the list in
		// compareTo order.
		if(values.contains(value)){
			return;
		}
		values.add(value);
		Collections.sort(values);
	}

}
