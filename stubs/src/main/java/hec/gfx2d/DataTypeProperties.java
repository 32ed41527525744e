// Stand-in for the maker's plot library: data type properties.
package hec.gfx2d;

public class DataTypeProperties {
}
