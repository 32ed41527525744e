// Stand-in for the maker's map library: drawn map layer.
package hec.map;

public abstract class MapGlyph {
    public static class Selection {
    }
}
