// Stand-in for the maker's plot library: plot data type.
package hec.gfx2d;

public class DataType {
}
