// Stand-in for the maker's map library: map identifier.
package hec.map;

public class MapIdentifier {
}
