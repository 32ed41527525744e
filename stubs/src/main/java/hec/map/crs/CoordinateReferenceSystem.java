// Stand-in for the maker's map library: coordinate reference system.
package hec.map.crs;

public class CoordinateReferenceSystem {
}
