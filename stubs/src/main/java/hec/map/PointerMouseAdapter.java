// Stand-in for the maker's map library: the pointer tool. A click selects what is under it in the shown
// layers (top layer first); a double click opens it; a right click shows its popup menu.
package hec.map;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import hec.lang.NamedType;

public class PointerMouseAdapter extends MapMouseAdapter {
    private int _modifiers;

    public PointerMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas) {
        super(mapPanel, mapCanvas);
    }

    private List<MapGlyph> shownTopFirst() {
        List<MapGlyph> l = new ArrayList<>();
        List<MapGlyph> all = _mapPanel.managerGlyphList();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShown()) {
                l.add(all.get(i));
            }
        }
        return l;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        LocalPt pt = new LocalPt(e.getX(), e.getY());
        _modifiers = e.getModifiersEx();
        if (pressedButton3(e)) {
            for (MapGlyph g : shownTopFirst()) {
                if (g.objectPopupMenu(pt, _modifiers)) {
                    return;
                }
            }
            handleEmptyRightClick(e);
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        List<NamedType> objects = new ArrayList<>();
        for (MapGlyph g : shownTopFirst()) {
            NamedType o = g.objectSelect(pt, _modifiers);
            if (o != null) {
                objects.add(o);
            }
        }
        objectSelect(objects, pt, e.getClickCount());
    }

    /** After a click selected the objects: a double click opens the first; the map is redrawn. */
    protected void objectSelect(List objects, LocalPt point, int clickCount) {
        if (clickCount >= 2 && !objects.isEmpty()) {
            for (MapGlyph g : shownTopFirst()) {
                if (g.objectDoubleClick(point, _modifiers)) {
                    break;
                }
            }
        }
        _mapPanel.paintMap();
    }

    /** A right click on nothing; the pointer does nothing then. */
    protected void handleEmptyRightClick(MouseEvent e) {
    }
}
