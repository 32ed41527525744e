// Stand-in for the maker's UI library: axis properties.
package hec.geometry;

public class AxisProp {
}
