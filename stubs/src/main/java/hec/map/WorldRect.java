// Stand-in for the maker's map library: a rectangle in map coordinates (west, north, east, south).
package hec.map;

public class WorldRect extends hec.geometry.WorldRect {
    public WorldRect() {
        super(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    public WorldRect(double w, double n, double e, double s) {
        super(w, n, e, s);
    }

    /** The rectangle with these two corners. */
    public WorldRect(hec.geometry.WorldPt a, hec.geometry.WorldPt b) {
        super(Math.min(a.e, b.e), Math.max(a.n, b.n), Math.max(a.e, b.e), Math.min(a.n, b.n));
    }

    /** The square centered on the point, half-size across. */
    public WorldRect(hec.geometry.WorldPt p, double half) {
        init(p, half);
    }

    public void init(double w, double n, double e, double s) {
        this.w = Math.min(w, e);
        this.e = Math.max(w, e);
        this.n = Math.max(n, s);
        this.s = Math.min(n, s);
    }

    /** A rectangle of no size at the point. */
    public void init(hec.geometry.WorldPt p) {
        init(p.e, p.n, p.e, p.n);
    }

    public void init(hec.geometry.WorldPt p, double half) {
        init(p.e - half, p.n + half, p.e + half, p.n - half);
    }

    private boolean isSet() {
        return !Double.isNaN(w) && !Double.isNaN(e) && !Double.isNaN(n) && !Double.isNaN(s);
    }

    /** Grows the rectangle to take in the point (an unset rectangle becomes the point). */
    public void grow(hec.geometry.WorldPt p) {
        if (!isSet()) {
            init(p);
            return;
        }
        w = Math.min(w, p.e);
        e = Math.max(e, p.e);
        s = Math.min(s, p.n);
        n = Math.max(n, p.n);
    }

    /** Grows the rectangle to take in another (an unset rectangle becomes the other). */
    public void grow(hec.geometry.WorldRect r) {
        grow(new hec.geometry.WorldPt(r.w, r.n));
        grow(new hec.geometry.WorldPt(r.e, r.s));
    }

    public boolean contains(hec.geometry.WorldPt p) {
        return isSet() && p.e >= w && p.e <= e && p.n >= s && p.n <= n;
    }

    @Override
    public WorldRect clone() {
        return (WorldRect) super.clone();
    }
}
