// Stand-in for the maker's rma.util.FillPatternFactory: hatch paints for pattern fills.
package rma.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

public final class FillPatternFactory {
    private FillPatternFactory() {
    }

    /**
     * A paint of the color in a pattern: 0 solid, 1 horizontal, 2 vertical, 3 diagonal, 4 back
     * diagonal, 5 cross, other values cross-hatched diagonally.
     */
    public static Paint createFillPattern(int pattern, Color color) {
        if (pattern == 0) {
            return color;
        }
        int n = 8;
        BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        switch (pattern) {
            case 1: g.drawLine(0, n / 2, n, n / 2); break;
            case 2: g.drawLine(n / 2, 0, n / 2, n); break;
            case 3: g.drawLine(0, n, n, 0); break;
            case 4: g.drawLine(0, 0, n, n); break;
            case 5: g.drawLine(0, n / 2, n, n / 2); g.drawLine(n / 2, 0, n / 2, n); break;
            default: g.drawLine(0, n, n, 0); g.drawLine(0, 0, n, n); break;
        }
        g.dispose();
        return new TexturePaint(img, new Rectangle(0, 0, n, n));
    }
}
