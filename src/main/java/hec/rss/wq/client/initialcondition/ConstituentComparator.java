/*
 * Orders constituents by display name with String.compareTo, which compares case-sensitively by
 * character code.
 */
package hec.rss.wq.client.initialcondition;

import hec.wqenginecore.Constituent;

import java.util.Comparator;

/*------------------------------------------------------------------------------
Compares two constituents -- by display name.
------------------------------------------------------------------------------*/
public class ConstituentComparator implements Comparator{
	
	public int compareByDisplayName(Constituent c1, Constituent c2) {return c1.getDisplayName().compareTo(c2.getDisplayName()); }
	public int compare(Object o1, Object o2) {
		// Arguments that are not Constituents throw ClassCastException, and a null display name on
		// c1 throws NullPointerException.
		Constituent c1 = (Constituent)o1;
		Constituent c2 = (Constituent)o2;
		return compareByDisplayName(c1, c2);
	}
}
