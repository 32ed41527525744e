// Stand-in for the maker's map library: world rectangle.
package hec.map;

public class WorldRect {
}
