// Stand-in for the maker's UI library: world point.
package hec.geometry;

public class WorldPt {
}
