// Stand-in for the maker's plot library: the look of small plots inside editors.
package hec.gfx2d;

public class HotPlotDefaults extends PlotDefaults {
    public HotPlotDefaults() {
        labelFontSize = 10;
    }
}
