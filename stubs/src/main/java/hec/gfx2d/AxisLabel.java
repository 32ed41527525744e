// Stand-in for the maker's plot library: axis label.
package hec.gfx2d;

public class AxisLabel extends G2dLabel {
}
