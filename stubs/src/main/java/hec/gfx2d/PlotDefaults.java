// Stand-in for the maker's plot library: plot settings.
package hec.gfx2d;

public class PlotDefaults {
}
