// Stand-in for the maker's map library: map layer data that brings its own map tools.
package hec.map;

public interface MapObjectInterface2 extends MapObjectInterface {
    MapToolSet getMapTools();
}
