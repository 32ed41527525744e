// Stand-in for the maker's map library: a point in local (pixel) coordinates of the map.
package hec.map;

public class LocalPt extends hec.geometry.LocalPt {
    public LocalPt() {
    }

    public LocalPt(int x, int y) {
        super(x, y);
    }

    public LocalPt(hec.geometry.LocalPt p) {
        super(p.x, p.y);
    }
}
