// Stand-in for the maker's map library: coordinate system info.
package hec.map.transform;

public class CoordinateInfo {
}
