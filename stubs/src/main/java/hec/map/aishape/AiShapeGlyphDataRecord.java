// Stand-in for the maker's map library: shape file layer record.
package hec.map.aishape;

public class AiShapeGlyphDataRecord extends hec.map.GlyphDataRecord {
}
