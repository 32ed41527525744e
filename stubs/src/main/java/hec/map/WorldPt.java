// Stand-in for the maker's map library: world point.
package hec.map;

public class WorldPt {
}
