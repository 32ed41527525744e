package hec.rss.util;

import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;

import java.util.Comparator;

/**
 * Raw Comparator: compare casts both arguments to Element, so anything else throws
 * ClassCastException.
 */
@SuppressWarnings("rawtypes")
public class NetworkElementDeleteComparator implements Comparator {
	
	/**
	 * Compare two configuration elements for deletion in correct order.
	 * <br>	
	 *
	 * Deletion is ordered by element type:
	 * <br> 1) Diversion
	 * <br> 2) DivertedOutlet
	 * <br> 3) Reservoir
	 * <br> 4) Reach
	 * <br> 5) Junction
	 * 
	 * @param  element1  Left element
	 * @param  element2  Right element 
	 * 
	 * @return  An integer indicating which element should be deleted first.
	 * The element with the lesser value is deleted first.
	 * E1 - E2 ::  0 same element type;  -1 E1 before E2; 1 E1 after E2
	 */	
	public int compareElements(Element element1, Element element2) {
		// A null element matches no instanceof test and ranks 5, as does any unlisted type, so
		// both sort after junctions.
		int value1 = typeRank(element1);
		int value2 = typeRank(element2);
		
		if (value1 == value2) {
			return 0;
		}
		else if (value1 < value2) {
			return -1;
		}
		else if (value1 > value2) {
			return 1;
		}
		
		return -2;
	}
	
	/** Ranks an element by type for ordering.
	 * 
	 * @param  element The element to be ranked.
	 * 
	 * @return An integer indicating the rank of the element.
	 */
	private static int typeRank(final Element element) {
		// If one of these types extends another, the earlier test wins, so the order of these
		// checks fixes the rank.
		if (element instanceof DiversionElement) {
			return 0;
		}
		else if (element instanceof DivertedOutletElement) {
			return 1;
		}
		else if (element instanceof ReservoirElement) {
			return 2;
		}
		else if (element instanceof ReachElement) {
			return 3;
		}
		else if (element instanceof JunctionElement) {
			return 4;
		}		
				
		// Unknown element - return maximum rank.
		return 5;
	}	

	@Override
	public int compare(Object o1, 
			           Object o2) {
		// Sorting ascending with this comparator puts diversions first and junctions last.
		return compareElements((Element) o1, (Element) o2);
	}
}
