// Stand-in for the maker's map library: local (pixel) point.
package hec.map;

public class LocalPt {
}
