// Stand-in for the maker's plot library: data type line properties.
package hec.gfx2d;

public class DataTypeFactory {
}
