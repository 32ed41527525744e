// Stand-in for the maker's map library: shape attribute.
package hec.map.aishape;

public class Attribute {
}
