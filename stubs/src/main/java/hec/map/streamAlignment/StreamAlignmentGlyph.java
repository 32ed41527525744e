// Stand-in for the maker's map library: stream alignment layer.
package hec.map.streamAlignment;

public class StreamAlignmentGlyph extends hec.map.MapGlyph {
}
