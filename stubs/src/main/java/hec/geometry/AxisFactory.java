// Stand-in for the maker's UI library: axis factory.
package hec.geometry;

public class AxisFactory {
}
