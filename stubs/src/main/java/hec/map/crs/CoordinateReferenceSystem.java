// Stand-in for the maker's map library: the coordinate reference system of map data.
package hec.map.crs;

public class CoordinateReferenceSystem implements java.io.Serializable {
}
