// Stand-in for the maker's map library: a polygon in map coordinates.
package hec.map;

import java.util.Vector;

public class WorldRegion implements java.io.Serializable, Cloneable {
    @SuppressWarnings("rawtypes")
    public Vector pts = new Vector();

    /** The boundary as a closed line. */
    public WorldLine getOutline() {
        WorldLine l = new WorldLine();
        l.pts.addAll(pts);
        if (!pts.isEmpty()) {
            l.pts.add((WorldPt) pts.firstElement());
        }
        return l;
    }

    /** Whether the point is inside the polygon. */
    public boolean contains(hec.geometry.WorldPt p) {
        boolean in = false;
        for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
            WorldPt a = pt(i);
            WorldPt b = pt(j);
            if ((a.n > p.n) != (b.n > p.n) && p.e < (b.e - a.e) * (p.n - a.n) / (b.n - a.n) + a.e) {
                in = !in;
            }
        }
        return in;
    }

    /** Puts p into the edge it is within tolerance of; false when it is near none. */
    public boolean insertPt(hec.geometry.WorldPt p, double tolerance) {
        WorldLine outline = getOutline();
        for (int i = 1; i < outline.pts.size(); i++) {
            WorldLine seg = new WorldLine();
            seg.pts.add(outline.pt(i - 1));
            seg.pts.add(outline.pt(i));
            if (seg.nearPt(p, tolerance)) {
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

    public void parseString(String s) {
        WorldLine l = new WorldLine();
        l.parseString(s);
        pts = l.pts;
    }

    @Override
    public String toString() {
        WorldLine l = new WorldLine();
        l.pts = pts;
        return l.toString();
    }

    @Override
    public WorldRegion clone() {
        WorldRegion r = new WorldRegion();
        for (WorldPt p : (java.util.List<WorldPt>) pts) {
            r.pts.add(p.clone());
        }
        return r;
    }

    /** The i-th point. */
    WorldPt pt(int i) {
        return (WorldPt) pts.get(i);
    }
}
