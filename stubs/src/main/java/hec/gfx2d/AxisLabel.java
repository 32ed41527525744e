// Stand-in for the maker's plot library: the label of a plot axis ("%S" is shown as the axis's units).
package hec.gfx2d;

public class AxisLabel extends G2dLabel {
}
