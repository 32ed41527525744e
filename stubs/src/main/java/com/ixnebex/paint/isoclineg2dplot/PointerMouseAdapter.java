// Stand-in for the contour painting library: the pointer tool of a contour plot, telling its objects the data point under the mouse.
package com.ixnebex.paint.isoclineg2dplot;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.Viewport;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PointerMouseAdapter extends MouseAdapter {

    private final Viewport _viewport;

    public PointerMouseAdapter(Viewport viewport) {
        _viewport = viewport;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Scale scale = _viewport.getScale();
        for (Object glyph : _viewport.getGlyphVector()) {
            if (glyph instanceof G2dGlyph && ((G2dGlyph) glyph).getG2dObject() instanceof IsoclineG2dObject) {
                ((IsoclineG2dObject) ((G2dGlyph) glyph).getG2dObject()).firePointOver(scale.x2e(e.getX()), scale.y2n(e.getY()));
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }
}
