// Stand-in for the maker's map library: shape field.
package hec.map.aishape;

public class Field {
}
