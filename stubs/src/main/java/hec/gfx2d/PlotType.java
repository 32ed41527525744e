// Stand-in for the maker's plot library: plot type.
package hec.gfx2d;

public class PlotType {
}
