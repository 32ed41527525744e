// Stand-in for the maker's map library: a rectangle in local (pixel) coordinates (left, top, right, bottom).
package hec.map;

public class LocalRect implements java.io.Serializable {
    public int l;
    public int t;
    public int r;
    public int b;

    public LocalRect() {
    }

    public LocalRect(int l, int t, int r, int b) {
        init(l, t, r, b);
    }

    /** Sets the corners, ordering them so that l <= r and t <= b. */
    public void init(int l, int t, int r, int b) {
        this.l = Math.min(l, r);
        this.r = Math.max(l, r);
        this.t = Math.min(t, b);
        this.b = Math.max(t, b);
    }

    public int width() {
        return r - l;
    }

    public int height() {
        return b - t;
    }

    public boolean contains(hec.geometry.LocalPt p) {
        return p.x >= l && p.x <= r && p.y >= t && p.y <= b;
    }

    public boolean contains(LocalRect o) {
        return o.l >= l && o.r <= r && o.t >= t && o.b <= b;
    }

    public boolean intersects(LocalRect o) {
        return o.l <= r && o.r >= l && o.t <= b && o.b >= t;
    }

    public void growToPoint(hec.geometry.LocalPt p) {
        l = Math.min(l, p.x);
        r = Math.max(r, p.x);
        t = Math.min(t, p.y);
        b = Math.max(b, p.y);
    }

    public void growToRect(LocalRect o) {
        l = Math.min(l, o.l);
        r = Math.max(r, o.r);
        t = Math.min(t, o.t);
        b = Math.max(b, o.b);
    }
}
