/*
 * Builds a DSS pathname part from a list of items and keeps it within 64 characters. Only the
 * first item, the last item and the joined middle items are used. Any piece that must be cut gets
 * a "~n" suffix, where n is the smallest number whose name is not yet in the inherited
 * _pathPartsMap. The new name is recorded there, so later calls produce distinct parts.
 */
package hec.rss.model;

import java.util.List;

import rma.util.DSSPathPartGenerator;

public class RSimDssPathPartGenerator extends DSSPathPartGenerator {
    @Override
    public String generatePathnamePart(List pathnamePartDataContainersList,
                                       String separator)
    {
        String ret = "";
        String A = "";
        String B = "";
        // A null or empty list gives ""; a single item longer than 64 characters keeps its first
        // 62 characters plus "~n".
        if (pathnamePartDataContainersList == null || pathnamePartDataContainersList.size() == 0)
            return ret;
        else if(pathnamePartDataContainersList.size() == 1) {
        	A = pathnamePartDataContainersList.get(0).toString();			
        	if(A.length() > 64) {
        		B = A.substring(0, 62);
        		int i = 1;
        		while((_pathPartsMap.get(B + "~" + i)) != null) i++;
        		B += "~" + i;
        		_pathPartsMap.put(B, B);
        		A = B;
        		B = "";
        		}
        	ret = A;
        }
        else {
        	A = pathnamePartDataContainersList.get(0).toString();
        	B = pathnamePartDataContainersList.get(pathnamePartDataContainersList.size()-1).toString();
        	// shorten the longer of the first and last parts, leaving room for a "~n" suffix; it
        	// keeps at least half the room, and the other part is then cut to the rest
        	if(A.length() + B.length() + separator.length()  > 64) {
        		int i = 1, length = A.length() + B.length() + separator.length();
        		// E.g. with a separator of length 1, A of 70 and B of 10 give length 81, half 29
        		// and keep 51, so A becomes 51 characters plus "~1" and the total is 64; with A 80
        		// and B 60, keep is 1, so A is cut to 29 plus "~1" and B to 30 plus "~1".
        		int half = (64 - separator.length()) / 2 - 2, keep;
				
				if(A.length() > B.length()) {
					keep = A.length() - (length - 64 + 2);
					A = A.substring(0, Math.max(keep, half));
					while((_pathPartsMap.get(A + "~" + i)) != null) i++;	
					A += "~" + i;
					_pathPartsMap.put(A, A);
					if(keep < half) {
						B = B.substring(0, 64 - separator.length() - A.length() - 2);
						i = 1;
						while((_pathPartsMap.get(B + "~" + i)) != null) i++;
						B += "~" + i;
						_pathPartsMap.put(B, B);
						}
	        		}
				else {
					keep = B.length() - (length - 64 + 2);
					B = B.substring(0, Math.max(keep, half));
					while((_pathPartsMap.get(B + "~" + i)) != null) i++;
					B += "~" + i;
					_pathPartsMap.put(B, B);
					if(keep < half) {
						A = A.substring(0, 64 - separator.length() - B.length() - 2);
						i = 1;
						while((_pathPartsMap.get(A + "~" + i)) != null) i++;
						A += "~" + i;
						_pathPartsMap.put(A, A);
						}
	        		}
        		}
        	// Exactly two items join as A, separator, B; with more items, the middle ones go
        	// between them.
        	if(pathnamePartDataContainersList.size() == 2)
        		ret = A + separator + B;
        	else {
        		int last = pathnamePartDataContainersList.size()-1;
        		StringBuffer sb = new StringBuffer();
        		for(int i = 1; i <  last; i++) {
	        		sb.append(pathnamePartDataContainersList.get(i).toString());
	        		sb.append(separator);
        		}
        		String middle = sb.substring(0, sb.length() - separator.length());
        		String mid = middle;

        		if(middle.length() > 64) {
        			mid = middle.substring(0, 62);
        			int j = 1;
        			while((_pathPartsMap.get(mid + "~" + j)) != null) j++;
        			mid += "~" + j;
    				_pathPartsMap.put(mid, mid);
        			}
        		int total = mid.length() + 2*separator.length() + A.length() + B.length();
        		// If the whole still exceeds 64, the middle's map record is dropped and the middle
        		// is cut by the excess plus 2 for the suffix; e.g. A and B of 20, separator 1 and
        		// a 40-character middle give excess 18, so mid becomes 20 characters plus "~1" and
        		// the total is 64; if nothing would remain, mid is empty.
        		if(total > 64) {
        			int lm, excess, ns;
        			excess = total - 64;
        			_pathPartsMap.remove(mid);
        			lm = mid.length();
        			if((lm - excess - 2) > 0) {
        				mid = middle.substring(0, lm - excess -2);
        				ns = 1;
        				while((_pathPartsMap.get(mid + "~" + ns)) != null) ns++;
        				mid += "~" + ns;
        				_pathPartsMap.put(mid, mid);
        				}
        			else 
        				mid = ""; 
        			}
            ret = A + separator + mid + separator + B;
            }
        	}

        return ret;
    }
}
