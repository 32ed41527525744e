// Stand-in for the maker's map library: a symbol for an area layer (a filled square).
package hec.map;

import java.awt.Color;
import java.awt.Graphics;

public class AreaSymbol extends LayerSymbol.LayerSymbolShape {
    @Override
    public void draw(Graphics g, int x, int y, float size, Color lineColor, Color fillColor) {
        LayerSymbol.draw2(g, x, y, 1, lineColor, fillColor, size);
    }
}
