// Stand-in for the maker's map library: the zoom tool. Dragging a box shows that box; a click zooms in
// two times about the point, a right click zooms out.
package hec.map;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class MouseZoomAdapter extends MapMouseAdapter {
    private LocalPt _start;
    private LocalPt _end;

    public MouseZoomAdapter(MapPanel mapPanel, MapCanvas mapCanvas) {
        super(mapPanel, mapCanvas);
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        _start = new LocalPt(e.getX(), e.getY());
        _end = null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (_start == null) {
            return;
        }
        Graphics g = _mapCanvas.getGraphics();
        g.setXORMode(Color.white);
        if (_end != null) {
            box(g);
        }
        _end = new LocalPt(e.getX(), e.getY());
        box(g);
        g.dispose();
    }

    private void box(Graphics g) {
        g.drawRect(Math.min(_start.x, _end.x), Math.min(_start.y, _end.y), Math.abs(_end.x - _start.x),
                Math.abs(_end.y - _start.y));
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        MapScale s = _mapPanel.scale();
        if (_start != null && _end != null && Math.abs(_end.x - _start.x) > 3 && Math.abs(_end.y - _start.y) > 3) {
            s.zoomIn(new LocalRect(_start.x, _start.y, _end.x, _end.y));
            _mapPanel.viewChanged("zoomIn");
        } else {
            double f = pressedButton3(e) ? 2 : 0.5;
            WorldPt c = s.lp2wp(new LocalPt(e.getX(), e.getY()));
            WorldRect v = s.lr2wr(s.getViewRect());
            double hw = (v.e - v.w) * f / 2;
            double hh = (v.n - v.s) * f / 2;
            s.zoomTo(new WorldRect(c.e - hw, c.n + hh, c.e + hw, c.n - hh));
            _mapPanel.viewChanged("zoomByFactor");
        }
        _start = null;
        _end = null;
        _mapPanel.paintMap();
    }
}
