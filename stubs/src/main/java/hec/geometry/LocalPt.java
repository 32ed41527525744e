// Stand-in for the maker's plot/map geometry: a point in local (pixel) coordinates.
package hec.geometry;

import java.io.Serializable;

public class LocalPt implements Serializable {
    public int x;
    public int y;

    public LocalPt() {
    }

    public LocalPt(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public LocalPt(double x, double y) {
        this((int) Math.round(x), (int) Math.round(y));
    }

    public LocalPt(LocalPt p) {
        this(p.x, p.y);
    }

    public void init(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void init(LocalPt p) {
        init(p.x, p.y);
    }
}
