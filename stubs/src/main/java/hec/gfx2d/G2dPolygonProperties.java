// Stand-in for the maker's plot library: how a filled area is drawn.
package hec.gfx2d;

import java.awt.Color;

public class G2dPolygonProperties implements java.io.Serializable {
    public boolean drawBackground = true;
    public Color fillColor = Color.lightGray;
    public boolean drawOutline;
    public Color outlineColor = Color.black;
    public int backgroundFill;

    public void setBackgroundColor(Color c) {
        fillColor = c;
    }

    /** 0 for no fill. */
    public void setBackgroundFill(int fill) {
        backgroundFill = fill;
        drawBackground = fill != 0;
    }
}
