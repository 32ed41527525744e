// Stand-in for the maker's map library: shape file layer.
package hec.map.aishape;

public class AiShapeGlyph extends hec.map.MapGlyph {
}
