// Stand-in for the maker's map library: shape file.
package hec.map.aishape;

public class AiShapeMap {
}
