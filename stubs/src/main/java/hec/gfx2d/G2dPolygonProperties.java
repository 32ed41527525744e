// Stand-in for the maker's plot library: how a filled area is drawn.
package hec.gfx2d;

import java.awt.Color;

public class G2dPolygonProperties implements java.io.Serializable {
    public boolean drawBackground = true;
    public Color fillColor = Color.lightGray;
    public boolean drawOutline;
    public Color outlineColor = Color.black;
    public int backgroundFill;
    /** How opaque the fill is (0 clear to 1 solid). */
    public float alphaComposite = 1f;

    public void setDrawBackground(boolean draw) {
        drawBackground = draw;
    }

    /** Outlines the area in the color. */
    public void setLineColor(Color c) {
        outlineColor = c;
        drawOutline = c != null;
    }

    public void setAlphaComposite(float alpha) {
        alphaComposite = alpha;
    }

    public void setBackgroundColor(Color c) {
        fillColor = c;
    }

    /** 0 for no fill. */
    public void setBackgroundFill(int fill) {
        backgroundFill = fill;
        drawBackground = fill != 0;
    }
}
