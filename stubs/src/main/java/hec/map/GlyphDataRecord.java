// Stand-in for the maker's map library: glyph data record.
package hec.map;

public class GlyphDataRecord {
}
