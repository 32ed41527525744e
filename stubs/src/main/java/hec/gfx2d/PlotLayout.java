// Stand-in for the maker's plot library: layout of viewports.
package hec.gfx2d;

public class PlotLayout {
}
