// Stand-in for the maker's map library: object drawn on a map.
package hec.map;

public interface MapObjectInterface2 extends MapObjectInterface {
}
