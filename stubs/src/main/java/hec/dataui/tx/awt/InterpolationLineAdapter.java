// Stand-in for the maker's data editing library: plot tool drawing an interpolation line by dragging.
package hec.dataui.tx.awt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import hec.gfx2d.Viewport;

public class InterpolationLineAdapter extends MouseAdapter {
    private InterpolationLineGlyph _glyph;
    private double _x0;
    private double _y0;

    private static InterpolationLineGlyph glyphOf(MouseEvent e) {
        if (e.getSource() instanceof Viewport) {
            for (Object o : ((Viewport) e.getSource()).getGlyphVector()) {
                if (o instanceof InterpolationLineGlyph) {
                    return (InterpolationLineGlyph) o;
                }
            }
        }
        return null;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        _glyph = glyphOf(e);
        if (_glyph != null) {
            _x0 = _glyph.scale().x2e(e.getX());
            _y0 = _glyph.scale().y2n(e.getY());
            _glyph.lineData().clearLine();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (_glyph != null) {
            _glyph.lineData().setLine(_x0, _y0, _glyph.scale().x2e(e.getX()), _glyph.scale().y2n(e.getY()));
            ((Viewport) e.getSource()).repaint();
        }
    }

    /** Ends the line and tells the plot's selection listeners. */
    @Override
    public void mouseReleased(MouseEvent e) {
        if (_glyph != null && _glyph.getInterpolationLine() != null) {
            ((Viewport) e.getSource()).fireObjectSelectionChanged(_glyph);
        }
        _glyph = null;
    }
}
