// Stand-in for the maker's plot/map geometry: a rectangle in world coordinates (west, north, east, south).
package hec.geometry;

import java.io.Serializable;

public class WorldRect implements Serializable, Cloneable {
    public double w;
    public double n;
    public double e;
    public double s;

    public WorldRect() {
    }

    public WorldRect(double w, double n, double e, double s) {
        this.w = w;
        this.n = n;
        this.e = e;
        this.s = s;
    }

    @Override
    public WorldRect clone() {
        try {
            return (WorldRect) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return w + "," + n + "," + e + "," + s;
    }

    /** East minus west. */
    public double width() {
        return e - w;
    }

    /** North minus south. */
    public double height() {
        return n - s;
    }
}
