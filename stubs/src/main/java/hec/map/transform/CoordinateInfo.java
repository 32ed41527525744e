// Stand-in for the maker's map library: the coordinate system of a watershed's map.
package hec.map.transform;

public class CoordinateInfo implements java.io.Serializable {
}
