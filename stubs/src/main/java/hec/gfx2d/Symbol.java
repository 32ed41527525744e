// Stand-in for the maker's plot library: draws point symbols (1 square, 2 circle, 3 triangle, 4 diamond,
// 5 plus, 6 cross, 7 star, 8 down triangle, others as the square; 0 none).
package hec.gfx2d;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class Symbol {
    private Symbol() {
    }

    public static void draw(Graphics g, int x, int y, int type, Color lineColor, Color fillColor, float size) {
        draw2(g, x, y, type, lineColor, fillColor, size, 1.0);
    }

    /** Draws the symbol centered at x, y, size pixels across (times the device resolution). */
    public static void draw2(Graphics g, int x, int y, int type, Color lineColor, Color fillColor, float size,
            double resolution) {
        int s = Math.max(2, (int) Math.round(size * (resolution > 0 ? resolution : 1)));
        int h = s / 2;
        Polygon p = null;
        switch (type) {
            case 0:
                return;
            default: // the library's other symbols are drawn as the square
            case 1:
                fillAndDraw(g, fillColor, lineColor, () -> g.fillRect(x - h, y - h, s, s), () -> g.drawRect(x - h, y - h, s, s));
                return;
            case 2:
                fillAndDraw(g, fillColor, lineColor, () -> g.fillOval(x - h, y - h, s, s), () -> g.drawOval(x - h, y - h, s, s));
                return;
            case 3:
                p = new Polygon(new int[] {x - h, x + h, x}, new int[] {y + h, y + h, y - h}, 3);
                break;
            case 4:
                p = new Polygon(new int[] {x, x + h, x, x - h}, new int[] {y - h, y, y + h, y}, 4);
                break;
            case 5:
                g.setColor(lineColor);
                g.drawLine(x - h, y, x + h, y);
                g.drawLine(x, y - h, x, y + h);
                return;
            case 6:
                g.setColor(lineColor);
                g.drawLine(x - h, y - h, x + h, y + h);
                g.drawLine(x - h, y + h, x + h, y - h);
                return;
            case 7:
                g.setColor(lineColor);
                g.drawLine(x - h, y, x + h, y);
                g.drawLine(x, y - h, x, y + h);
                g.drawLine(x - h, y - h, x + h, y + h);
                g.drawLine(x - h, y + h, x + h, y - h);
                return;
            case 8:
                p = new Polygon(new int[] {x - h, x + h, x}, new int[] {y - h, y - h, y + h}, 3);
                break;
        }
        Polygon poly = p;
        fillAndDraw(g, fillColor, lineColor, () -> g.fillPolygon(poly), () -> g.drawPolygon(poly));
    }

    private static void fillAndDraw(Graphics g, Color fill, Color line, Runnable f, Runnable d) {
        if (fill != null) {
            g.setColor(fill);
            f.run();
        }
        if (line != null) {
            g.setColor(line);
            d.run();
        }
    }
}
