// Stand-in for the maker's map library: map file factory.
package hec.map;

public class MapObjectFactory {
}
