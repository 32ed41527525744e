// Stand-in for the maker's plot/map geometry: a point in world (data) coordinates, east and north.
package hec.geometry;

import java.io.Serializable;

public class WorldPt implements Serializable, Cloneable {
    public double e;
    public double n;

    public WorldPt() {
    }

    public WorldPt(double e, double n) {
        this.e = e;
        this.n = n;
    }

    public WorldPt(WorldPt p) {
        this(p.e, p.n);
    }

    public void init(double e, double n) {
        this.e = e;
        this.n = n;
    }

    public void init(WorldPt p) {
        init(p.e, p.n);
    }

    @Override
    public WorldPt clone() {
        try {
            return (WorldPt) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return e + "," + n;
    }
}
