// Stand-in for the maker's UI library: world rectangle.
package hec.geometry;

public class WorldRect {
}
