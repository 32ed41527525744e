// Stand-in for the maker's map library: shape file shape.
package hec.map.aishape;

public class AiShapeObject {
}
