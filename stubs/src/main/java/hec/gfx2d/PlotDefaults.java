// Stand-in for the maker's plot library: the look given to new plots.
package hec.gfx2d;

import java.awt.Color;

public class PlotDefaults implements java.io.Serializable {
    public Color viewportBackground = Color.white;
    public int labelFontSize = 12;
}
