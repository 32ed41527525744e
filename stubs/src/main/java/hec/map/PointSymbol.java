// Stand-in for the maker's map library: a symbol for a point layer (a circle).
package hec.map;

import java.awt.Color;
import java.awt.Graphics;

public class PointSymbol extends LayerSymbol.LayerSymbolShape {
    @Override
    public void draw(Graphics g, int x, int y, float size, Color lineColor, Color fillColor) {
        LayerSymbol.draw2(g, x, y, 2, lineColor, fillColor, size);
    }
}
