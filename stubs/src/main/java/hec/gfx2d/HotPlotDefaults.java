// Stand-in for the maker's plot library: default plot settings.
package hec.gfx2d;

public class HotPlotDefaults extends PlotDefaults {
}
