// Stand-in for the maker's map library: a polygon in local (pixel) coordinates.
package hec.map;

import java.util.Vector;

public class LocalRegion implements java.io.Serializable {
    @SuppressWarnings("rawtypes")
    public Vector pts = new Vector();

    /** The i-th point. */
    LocalPt pt(int i) {
        return (LocalPt) pts.get(i);
    }
}
