// Stand-in for the maker's plot library: axis with tic marks.
package hec.gfx2d;

public class AxisTics extends G2dComponent {
}
