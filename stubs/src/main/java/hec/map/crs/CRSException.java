// Stand-in for the maker's map library: a coordinate reference system error.
package hec.map.crs;

public class CRSException extends Exception {
    public CRSException(String message) {
        super(message);
    }
}
