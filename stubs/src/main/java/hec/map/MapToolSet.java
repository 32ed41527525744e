// Stand-in for the maker's map library: map tool set.
package hec.map;

public class MapToolSet {
}
