// Stand-in for the maker's map library: a point in map (world) coordinates; unset until given values.
package hec.map;

public class WorldPt extends hec.geometry.WorldPt {
    public WorldPt() {
        super(Double.NaN, Double.NaN);
    }

    public WorldPt(double e, double n) {
        super(e, n);
    }

    public WorldPt(hec.geometry.WorldPt p) {
        super(p.e, p.n);
    }

    public boolean isValid() {
        return !Double.isNaN(e) && !Double.isNaN(n) && !Double.isInfinite(e) && !Double.isInfinite(n)
                && e > -3.0e38 && n > -3.0e38;
    }

    public double distToPoint(hec.geometry.WorldPt p) {
        return Math.hypot(p.e - e, p.n - n);
    }

    /** Reads "e,n" (as toString writes it); unreadable text leaves the point unset. */
    public void parseString(String s) {
        try {
            String[] parts = s.trim().split("[,\\s]+");
            init(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException ex) {
            init(Double.NaN, Double.NaN);
        }
    }

    @Override
    public WorldPt clone() {
        return (WorldPt) super.clone();
    }
}
