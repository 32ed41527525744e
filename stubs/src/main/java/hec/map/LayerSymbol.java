// Stand-in for the maker's map library: the map's symbols by number: built-in shapes (0 none, 1 square,
// 2 circle, 3 triangle, 4 diamond, 5 plus, 6 cross) and shapes added by applications.
package hec.map;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

public class LayerSymbol {
    /** A symbol shape drawn centered on a pixel point. */
    public abstract static class LayerSymbolShape {
        /** Room for the shape's polygon points. */
        protected int[] xcoord = new int[32];
        protected int[] ycoord = new int[32];

        public abstract void draw(Graphics g, int x, int y, float size, Color lineColor, Color fillColor);
    }

    /** A triangle pointing up. */
    public static class Triangle1Symbol extends LayerSymbolShape {
        @Override
        public void draw(Graphics g, int x, int y, float size, Color lineColor, Color fillColor) {
            int h = Math.max(2, Math.round(size / 2));
            xcoord[0] = x - h;
            ycoord[0] = y + h;
            xcoord[1] = x + h;
            ycoord[1] = y + h;
            xcoord[2] = x;
            ycoord[2] = y - h;
            LayerSymbol.fillAndOutline(g, 3, this, lineColor, fillColor);
        }
    }

    /** A diversion: an arrow to the right. */
    public static class DiversionSymbol extends LayerSymbolShape {
        @Override
        public void draw(Graphics g, int x, int y, float size, Color lineColor, Color fillColor) {
            int h = Math.max(2, Math.round(size / 2));
            xcoord[0] = x - h;
            ycoord[0] = y - h / 3;
            xcoord[1] = x;
            ycoord[1] = y - h / 3;
            xcoord[2] = x;
            ycoord[2] = y - h;
            xcoord[3] = x + h;
            ycoord[3] = y;
            xcoord[4] = x;
            ycoord[4] = y + h;
            xcoord[5] = x;
            ycoord[5] = y + h / 3;
            xcoord[6] = x - h;
            ycoord[6] = y + h / 3;
            LayerSymbol.fillAndOutline(g, 7, this, lineColor, fillColor);
        }
    }

    private static final Map<Integer, LayerSymbolShape> SHAPES = new HashMap<>();

    protected LayerSymbol() {
    }

    /** Registers a shape under the number (replacing a built-in one). */
    public static void addLayerSymbol(int type, LayerSymbolShape shape) {
        SHAPES.put(type, shape);
    }

    public static void draw2(Graphics g, int x, int y, int type, Color lineColor, Color fillColor, float size) {
        draw2(g, x, y, type, lineColor, fillColor, size, true);
    }

    /** Draws the symbol centered on x, y (filled unless fill is false). */
    public static void draw2(Graphics g, int x, int y, int type, Color lineColor, Color fillColor, float size,
            boolean fill) {
        LayerSymbolShape s = SHAPES.get(type);
        if (s != null) {
            s.draw(g, x, y, size, lineColor, fill ? fillColor : null);
            return;
        }
        int h = Math.max(1, Math.round(size / 2));
        int d = 2 * h;
        switch (type) {
            case 1:
                paint(g, fill ? fillColor : null, lineColor, () -> g.fillRect(x - h, y - h, d, d),
                        () -> g.drawRect(x - h, y - h, d, d));
                break;
            case 2:
                paint(g, fill ? fillColor : null, lineColor, () -> g.fillOval(x - h, y - h, d, d),
                        () -> g.drawOval(x - h, y - h, d, d));
                break;
            case 3:
                new Triangle1Symbol().draw(g, x, y, size, lineColor, fill ? fillColor : null);
                break;
            case 4: {
                int[] xs = {x, x + h, x, x - h};
                int[] ys = {y - h, y, y + h, y};
                paint(g, fill ? fillColor : null, lineColor, () -> g.fillPolygon(xs, ys, 4), () -> g.drawPolygon(xs, ys, 4));
                break;
            }
            case 5:
                g.setColor(lineColor);
                g.drawLine(x - h, y, x + h, y);
                g.drawLine(x, y - h, x, y + h);
                break;
            case 6:
                g.setColor(lineColor);
                g.drawLine(x - h, y - h, x + h, y + h);
                g.drawLine(x - h, y + h, x + h, y - h);
                break;
            default:
                break;
        }
    }

    private static void paint(Graphics g, Color fill, Color line, Runnable f, Runnable d) {
        if (fill != null) {
            g.setColor(fill);
            f.run();
        }
        if (line != null) {
            g.setColor(line);
            d.run();
        }
    }

    static void fillAndOutline(Graphics g, int n, LayerSymbolShape s, Color lineColor, Color fillColor) {
        if (fillColor != null) {
            g.setColor(fillColor);
            g.fillPolygon(s.xcoord, s.ycoord, n);
        }
        if (lineColor != null) {
            g.setColor(lineColor);
            g.drawPolygon(s.xcoord, s.ycoord, n);
        }
    }
}
