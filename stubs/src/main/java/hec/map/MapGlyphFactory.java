// Stand-in for the maker's map library: map glyph factory.
package hec.map;

public class MapGlyphFactory {
    public interface MapGlyphMappingProvider {
    }
}
