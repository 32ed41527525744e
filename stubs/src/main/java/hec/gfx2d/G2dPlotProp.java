// Stand-in for the maker's plot library: plot properties.
package hec.gfx2d;

public class G2dPlotProp {
}
