// Stand-in for the maker's map library: local (pixel) polygon.
package hec.map;

public class LocalRegion {
}
