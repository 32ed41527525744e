// Stand-in for the maker's data editing library: plot tool selecting points of a series being verified and dragging them to new values.
package hec.dataui.tx.awt;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import hec.gfx2d.G2dGlyph;
import hec.gfx2d.Viewport;

public class ValidationEditAdapter extends MouseAdapter {
    private VerifyTimeSeriesGlyph _glyph;
    private int _point = -1;

    @Override
    public void mousePressed(MouseEvent e) {
        _glyph = null;
        _point = -1;
        if (!(e.getSource() instanceof Viewport)) {
            return;
        }
        Viewport v = (Viewport) e.getSource();
        for (Object o : v.getGlyphVector()) {
            if (o instanceof VerifyTimeSeriesGlyph) {
                VerifyTimeSeriesGlyph g = (VerifyTimeSeriesGlyph) o;
                int p = g.findPoint(e.getX(), e.getY());
                boolean add = (e.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK)) != 0;
                if (p >= 0 || !add) {
                    g.selectPoint(p, add);
                }
                if (p >= 0) {
                    _glyph = g;
                    _point = p;
                }
                v.repaint();
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (_glyph != null && _point >= 0 && _glyph.data().isDirectEdit()) {
            _glyph.data().setRevisedValue(_point, _glyph.scale().y2n(e.getY()));
            ((Viewport) e.getSource()).repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.getSource() instanceof Viewport) {
            Viewport v = (Viewport) e.getSource();
            for (Object o : v.getGlyphVector()) {
                if (o instanceof VerifyTimeSeriesGlyph) {
                    v.fireObjectSelectionChanged((G2dGlyph) o);
                }
            }
        }
        _glyph = null;
        _point = -1;
    }
}
