// Stand-in for the maker's map library: the pan tool; dragging moves the map.
package hec.map;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class MousePanAdapter extends MapMouseAdapter {
    private LocalPt _last;

    public MousePanAdapter(MapPanel mapPanel, MapCanvas mapCanvas) {
        super(mapPanel, mapCanvas);
    }

    /** The pan tool's button. */
    public static ButtonGifStrings buildDefaultButtonGifStrings() {
        ButtonGifStrings g = new ButtonGifStrings();
        g.up = "Images/PanUp.gif";
        g.down = "Images/PanDown.gif";
        g.over = "Images/PanUp.gif";
        g.on = "Images/PanDown.gif";
        g.toolTipText = "Pan Tool";
        g.borderPainted = true;
        g.adapter = MousePanAdapter.class.getName();
        g.cursorType = Cursor.MOVE_CURSOR;
        return g;
    }

    @Override
    public Cursor getCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        _last = new LocalPt(e.getX(), e.getY());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (_last == null) {
            return;
        }
        MapScale s = _mapPanel.scale();
        WorldPt o = s.getOrigin();
        double z = s.getZoom();
        _mapPanel.setOrigin(new WorldPt(o.e - (e.getX() - _last.x) * z, o.n + (e.getY() - _last.y) * z), true);
        _last = new LocalPt(e.getX(), e.getY());
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        _last = null;
    }
}
