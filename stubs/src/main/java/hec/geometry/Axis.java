// Stand-in for the maker's UI library: plot axis.
package hec.geometry;

public class Axis {
}
