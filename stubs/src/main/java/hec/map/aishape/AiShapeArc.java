// Stand-in for the maker's map library: shape file arc.
package hec.map.aishape;

public class AiShapeArc extends AiShapeObject {
}
