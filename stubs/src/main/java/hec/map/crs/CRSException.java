// Stand-in for the maker's map library: coordinate system error.
package hec.map.crs;

public class CRSException extends Exception {
}
