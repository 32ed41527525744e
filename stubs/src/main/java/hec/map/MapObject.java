// Stand-in for the maker's map library: map file.
package hec.map;

public class MapObject {
}
