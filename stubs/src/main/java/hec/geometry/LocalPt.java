// Stand-in for the maker's UI library: local (pixel) point.
package hec.geometry;

public class LocalPt {
}
