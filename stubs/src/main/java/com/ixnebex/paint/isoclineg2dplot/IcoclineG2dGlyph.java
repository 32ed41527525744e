// Stand-in for the contour painting library: draws a contour plot object by coloring each small block of the plot with the gradient's color of the function there.
package com.ixnebex.paint.isoclineg2dplot;

import com.ixnebex.paint.isoclinepaint.BiFunction;
import com.ixnebex.paint.isoclinepaint.Gradient;

import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.Viewport;

import java.awt.Color;
import java.awt.Graphics;

public class IcoclineG2dGlyph extends G2dGlyph {

    private static final int BLOCK = 2;

    public IcoclineG2dGlyph(Viewport parent, IsoclineG2dObject isoclineObject, Scale scale) {
        super(parent, isoclineObject, scale);
        PointerMouseAdapter pointer = new PointerMouseAdapter(parent);
        parent.addMouseMotionListener(pointer);
    }

    /**
     * Acts as if the pointer were at the given point of the plot.
     */
    public void pointerOver(LocalPt pt) {
        ((IsoclineG2dObject) _g2dObject).firePointOver(_scale.x2e(pt.x), _scale.y2n(pt.y));
        repaint();
    }

    @Override
    public void draw(Graphics g) {
        IsoclineG2dObject object = (IsoclineG2dObject) _g2dObject;
        BiFunction<Double, Double, Double> function = object.getFunction();
        Gradient<Double, Color> gradient = object.getColorGradient();
        WorldRect bounds = object.getBounds();
        if (function == null || gradient == null || bounds == null) {
            return;
        }
        int x0 = Math.min(_scale.e2x(bounds.w), _scale.e2x(bounds.e));
        int x1 = Math.max(_scale.e2x(bounds.w), _scale.e2x(bounds.e));
        int y0 = Math.min(_scale.n2y(bounds.n), _scale.n2y(bounds.s));
        int y1 = Math.max(_scale.n2y(bounds.n), _scale.n2y(bounds.s));
        for (int x = x0; x < x1; x += BLOCK) {
            double e = _scale.x2e(x + BLOCK / 2);
            for (int y = y0; y < y1; y += BLOCK) {
                Color color = gradient.compute(function.compute(e, _scale.y2n(y + BLOCK / 2)));
                if (color != null) {
                    g.setColor(color);
                    g.fillRect(x, y, BLOCK, BLOCK);
                }
            }
        }
    }
}
