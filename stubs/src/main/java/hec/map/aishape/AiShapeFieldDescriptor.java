// Stand-in for the maker's map library: shape file field.
package hec.map.aishape;

public class AiShapeFieldDescriptor {
}
