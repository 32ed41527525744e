// Stand-in for the maker's data editing library: shades the time span a table shows on a plot.
package hec.dataui.tx.awt;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;

public class ScrollViewGlyph extends G2dGlyph implements NoLegend {
    private final ScrollViewData _data;

    public ScrollViewGlyph(Viewport viewport, ScrollViewData data, Scale scale) {
        super(viewport, data, scale);
        _data = data;
    }

    /** A see-through band between the shown times, with lines at its edges. */
    @Override
    public void draw(Graphics g) {
        double[] span = _data.span();
        if (span == null) {
            return;
        }
        Rectangle r = getVisibleRect();
        int x0 = _scale.e2x(span[0]);
        int x1 = _scale.e2x(span[1]);
        int left = Math.max(r.x, Math.min(x0, x1));
        int right = Math.min(r.x + r.width, Math.max(x0, x1));
        if (right < left) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        if (_drawProp.polygonProperties != null && _drawProp.polygonProperties.drawBackground) {
            Composite save = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            g2.setColor(_drawProp.polygonProperties.fillColor);
            g2.fillRect(left, r.y, Math.max(1, right - left), r.height);
            g2.setComposite(save);
        }
        hec.gfx2d.G2dLineProperties p = firstLineProperties();
        if (p._drawLine) {
            g2.setColor(p.getLineColor());
            g2.drawLine(left, r.y, left, r.y + r.height);
            g2.drawLine(right, r.y, right, r.y + r.height);
        }
    }
}
