// Stand-in for the maker's map library: world polygon.
package hec.map;

public class WorldRegion {
}
