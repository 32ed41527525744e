// Stand-in for the maker's map library: world/local map scale.
package hec.map;

public class MapScale {
}
