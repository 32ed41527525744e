// Stand-in for the maker's map library: the map's world-to-pixel transform: the world point at the
// canvas's top left corner and the world size of a pixel (north is up).
package hec.map;

import java.awt.Toolkit;

public class MapScale implements hec.geometry.IScale, java.io.Serializable {
    private WorldPt _origin = new WorldPt(0, 1);
    private double _zoom = 1;
    private int _width = 1;
    private int _height = 1;

    public WorldPt getOrigin() {
        return _origin.clone();
    }

    public void setOrigin(hec.geometry.WorldPt origin) {
        _origin = new WorldPt(origin.e, origin.n);
    }

    /** World units a pixel. */
    public double getZoom() {
        return _zoom;
    }

    public void setZoom(double zoom) {
        if (zoom > 0 && !Double.isInfinite(zoom)) {
            _zoom = zoom;
        }
    }

    void setViewSize(int width, int height) {
        _width = Math.max(1, width);
        _height = Math.max(1, height);
    }

    @Override
    public int e2x(double e) {
        return (int) Math.round(Math.max(-1e8, Math.min(1e8, (e - _origin.e) / _zoom)));
    }

    @Override
    public int n2y(double n) {
        return (int) Math.round(Math.max(-1e8, Math.min(1e8, (_origin.n - n) / _zoom)));
    }

    @Override
    public double x2e(int x) {
        return _origin.e + x * _zoom;
    }

    @Override
    public double y2n(int y) {
        return _origin.n - y * _zoom;
    }

    public LocalPt wp2lp(hec.geometry.WorldPt p) {
        return new LocalPt(e2x(p.e), n2y(p.n));
    }

    public void wp2lp(hec.geometry.WorldPt p, hec.geometry.LocalPt out) {
        out.init(e2x(p.e), n2y(p.n));
    }

    public WorldPt lp2wp(hec.geometry.LocalPt p) {
        return new WorldPt(x2e(p.x), y2n(p.y));
    }

    public void lp2wp(hec.geometry.LocalPt p, hec.geometry.WorldPt out) {
        out.init(x2e(p.x), y2n(p.y));
    }

    public LocalRect wr2lr(hec.geometry.WorldRect r) {
        return new LocalRect(e2x(r.w), n2y(r.n), e2x(r.e), n2y(r.s));
    }

    public WorldRect lr2wr(LocalRect r) {
        return new WorldRect(x2e(r.l), y2n(r.t), x2e(r.r), y2n(r.b));
    }

    /** The pixel rectangle of the canvas (lr2wr gives the world rectangle it shows). */
    public LocalRect getViewRect() {
        return new LocalRect(0, 0, _width, _height);
    }

    /** Shows the world rectangle, centered, as large as fits. */
    void zoomTo(hec.geometry.WorldRect r) {
        double w = Math.abs(r.e - r.w);
        double h = Math.abs(r.n - r.s);
        if (Double.isNaN(w) || Double.isNaN(h)) {
            return;
        }
        double zoom = Math.max(w / _width, h / _height);
        if (zoom <= 0) {
            zoom = _zoom;
        }
        _zoom = zoom;
        double ce = (r.w + r.e) / 2;
        double cn = (r.n + r.s) / 2;
        _origin = new WorldPt(ce - _width * zoom / 2, cn + _height * zoom / 2);
    }

    /** Shows the part of the map inside the pixel rectangle. */
    public void zoomIn(LocalRect r) {
        if (r.width() < 2 || r.height() < 2) {
            return;
        }
        zoomTo(lr2wr(r));
    }

    /** The map scale (1 : value) on the screen, taking world units as meters. */
    double mapScale() {
        double dpi;
        try {
            dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        } catch (java.awt.HeadlessException e) {
            dpi = 96;
        }
        return _zoom * dpi / 0.0254;
    }
}
