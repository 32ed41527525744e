// Stand-in for the maker's map library: a symbol for a line layer (a short bar).
package hec.map;

import java.awt.Color;
import java.awt.Graphics;

public class LineSymbol extends LayerSymbol.LayerSymbolShape {
    @Override
    public void draw(Graphics g, int x, int y, float size, Color lineColor, Color fillColor) {
        int w = Math.max(4, Math.round(size));
        g.setColor(fillColor != null ? fillColor : lineColor);
        g.fillRect(x - w, y - 2, 2 * w, 4);
    }
}
