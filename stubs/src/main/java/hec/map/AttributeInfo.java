// Stand-in for the maker's map library: layer attribute.
package hec.map;

public class AttributeInfo {
}
