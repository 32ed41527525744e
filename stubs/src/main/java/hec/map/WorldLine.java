// Stand-in for the maker's map library: world polyline.
package hec.map;

public class WorldLine {
}
