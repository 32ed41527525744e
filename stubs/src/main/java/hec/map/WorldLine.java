// Stand-in for the maker's map library: a polyline in map coordinates. Positions along it are given as
// coordinates from 0 at the first point to 1 at the last, in proportion to length.
package hec.map;

import java.util.Vector;

public class WorldLine implements java.io.Serializable, Cloneable {
    @SuppressWarnings("rawtypes")
    public Vector pts = new Vector();

    public WorldLine() {
    }

    public WorldPt getFirstPt() {
        return pts.isEmpty() ? null : (WorldPt) pts.firstElement();
    }

    public WorldPt getLastPt() {
        return pts.isEmpty() ? null : (WorldPt) pts.lastElement();
    }

    public double getLength() {
        double len = 0;
        for (int i = 1; i < pts.size(); i++) {
            len += pt(i - 1).distToPoint(pt(i));
        }
        return len;
    }

    /** The point at the coordinate (clamped to 0..1). */
    public WorldPt getLocationByCoord(double coord) {
        WorldPt loc = new WorldPt();
        getSlopeAtCoord(coord, loc, new WorldPt());
        return loc;
    }

    /**
     * Puts the point at the coordinate in location and the unit direction of the line there in slope;
     * returns false when the line has fewer than two points.
     */
    public boolean getSlopeAtCoord(double coord, hec.geometry.WorldPt location, hec.geometry.WorldPt slope) {
        if (pts.size() < 2) {
            if (pts.size() == 1) {
                location.init(pt(0).e, pt(0).n);
            }
            slope.init(1, 0);
            return false;
        }
        double total = getLength();
        double target = Math.max(0, Math.min(1, coord)) * total;
        double run = 0;
        for (int i = 1; i < pts.size(); i++) {
            WorldPt a = pt(i - 1);
            WorldPt b = pt(i);
            double seg = a.distToPoint(b);
            if (run + seg >= target || i == pts.size() - 1) {
                double f = seg == 0 ? 0 : Math.max(0, Math.min(1, (target - run) / seg));
                location.init(a.e + f * (b.e - a.e), a.n + f * (b.n - a.n));
                slope.init(seg == 0 ? 1 : (b.e - a.e) / seg, seg == 0 ? 0 : (b.n - a.n) / seg);
                return true;
            }
            run += seg;
        }
        return false;
    }

    public boolean getSlopeAtCoord(int coord, hec.geometry.WorldPt location, hec.geometry.WorldPt slope) {
        return getSlopeAtCoord((double) coord, location, slope);
    }

    /**
     * Puts the point of the line nearest p in nearest; returns the distance to it (infinity for an
     * empty line).
     */
    public double getNearestLocation(hec.geometry.WorldPt p, hec.geometry.WorldPt nearest) {
        double best = Double.POSITIVE_INFINITY;
        if (pts.size() == 1) {
            nearest.init(pt(0).e, pt(0).n);
            return pt(0).distToPoint(p);
        }
        for (int i = 1; i < pts.size(); i++) {
            double[] q = project(pt(i - 1), pt(i), p);
            double d = Math.hypot(q[0] - p.e, q[1] - p.n);
            if (d < best) {
                best = d;
                nearest.init(q[0], q[1]);
            }
        }
        return best;
    }

    /** The nearest point to p on segment a-b, and its fraction along the segment. */
    private static double[] project(WorldPt a, WorldPt b, hec.geometry.WorldPt p) {
        double dx = b.e - a.e;
        double dy = b.n - a.n;
        double len2 = dx * dx + dy * dy;
        double f = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.e - a.e) * dx + (p.n - a.n) * dy) / len2));
        return new double[] {a.e + f * dx, a.n + f * dy, f};
    }

    /** The coordinate of the line's point nearest to the point; negative infinity for a line of no length. */
    public double getCoordAtLocation(hec.geometry.WorldPt p) {
        double total = getLength();
        if (pts.size() < 2 || total == 0) {
            return Double.NEGATIVE_INFINITY;
        }
        double run = 0;
        double bestD = Double.POSITIVE_INFINITY;
        double bestCoord = Double.NEGATIVE_INFINITY;
        for (int i = 1; i < pts.size(); i++) {
            WorldPt a = pt(i - 1);
            WorldPt b = pt(i);
            double[] q = project(a, b, p);
            double d = Math.hypot(q[0] - p.e, q[1] - p.n);
            if (d < bestD) {
                bestD = d;
                bestCoord = (run + q[2] * a.distToPoint(b)) / total;
            }
            run += a.distToPoint(b);
        }
        return bestCoord;
    }

    /** Whether p is within tolerance of the line. */
    public boolean nearPt(hec.geometry.WorldPt p, double tolerance) {
        return !pts.isEmpty() && getNearestLocation(p, new WorldPt()) <= tolerance;
    }

    /** Puts p into the segment it is within tolerance of; false when it is near none. */
    public boolean insertPt(hec.geometry.WorldPt p, double tolerance) {
        for (int i = 1; i < pts.size(); i++) {
            double[] q = project(pt(i - 1), pt(i), p);
            if (Math.hypot(q[0] - p.e, q[1] - p.n) <= tolerance) {
                pts.insertElementAt(new WorldPt(p.e, p.n), i);
                return true;
            }
        }
        return false;
    }

    /** Removes the vertex within tolerance of p; false when there is none. */
    public boolean removePt(hec.geometry.WorldPt p, double tolerance) {
        for (int i = 0; i < pts.size(); i++) {
            if (pt(i).distToPoint(p) <= tolerance) {
                pts.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Whether the lines cross; the crossing is put in at. */
    public boolean intersects(WorldLine other, hec.geometry.WorldPt at) {
        for (int i = 1; i < pts.size(); i++) {
            for (int j = 1; j < other.pts.size(); j++) {
                if (cross(pt(i - 1), pt(i), other.pt(j - 1), other.pt(j), at)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean cross(WorldPt a, WorldPt b, WorldPt c, WorldPt d, hec.geometry.WorldPt at) {
        double r1 = b.e - a.e;
        double r2 = b.n - a.n;
        double s1 = d.e - c.e;
        double s2 = d.n - c.n;
        double den = r1 * s2 - r2 * s1;
        if (den == 0) {
            return false;
        }
        double t = ((c.e - a.e) * s2 - (c.n - a.n) * s1) / den;
        double u = ((c.e - a.e) * r2 - (c.n - a.n) * r1) / den;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return false;
        }
        if (at != null) {
            at.init(a.e + t * r1, a.n + t * r2);
        }
        return true;
    }

    /** The line's points in pixels; returns how many were put in x and y. */
    public int getLocalRegionArrays(MapScale scale, int[] x, int[] y) {
        int n = Math.min(pts.size(), Math.min(x.length, y.length));
        for (int i = 0; i < n; i++) {
            x[i] = scale.e2x(pt(i).e);
            y[i] = scale.n2y(pt(i).n);
        }
        return n;
    }

    /**
     * The outline, in pixels, of a band width pixels to each side of the line: down one side and back
     * up the other. Returns the number of points put in x and y (which need two a line point).
     */
    public int getLocalRegionArrays(MapScale scale, int[] x, int[] y, double width) {
        int n = pts.size();
        if (n < 2 || x.length < 2 * n || y.length < 2 * n) {
            return 0;
        }
        double[] px = new double[n];
        double[] py = new double[n];
        for (int i = 0; i < n; i++) {
            px[i] = scale.e2x(pt(i).e);
            py[i] = scale.n2y(pt(i).n);
        }
        for (int i = 0; i < n; i++) {
            int a = Math.max(0, i - 1);
            int b = Math.min(n - 1, i + 1);
            double dx = px[b] - px[a];
            double dy = py[b] - py[a];
            double len = Math.hypot(dx, dy);
            double nx = len == 0 ? 0 : -dy / len * width;
            double ny = len == 0 ? 0 : dx / len * width;
            x[i] = (int) Math.round(px[i] + nx);
            y[i] = (int) Math.round(py[i] + ny);
            x[2 * n - 1 - i] = (int) Math.round(px[i] - nx);
            y[2 * n - 1 - i] = (int) Math.round(py[i] - ny);
        }
        return 2 * n;
    }

    /** Reads "e,n;e,n;..." as toString writes it. */
    public void parseString(String s) {
        pts.clear();
        if (s == null) {
            return;
        }
        for (String p : s.trim().split(";")) {
            if (!p.trim().isEmpty()) {
                WorldPt w = new WorldPt();
                w.parseString(p);
                if (w.isValid()) {
                    pts.add(w);
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (WorldPt p : (java.util.List<WorldPt>) pts) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    @Override
    public WorldLine clone() {
        WorldLine l = new WorldLine();
        for (WorldPt p : (java.util.List<WorldPt>) pts) {
            l.pts.add(p.clone());
        }
        return l;
    }

    /** The i-th point. */
    WorldPt pt(int i) {
        return (WorldPt) pts.get(i);
    }
}
