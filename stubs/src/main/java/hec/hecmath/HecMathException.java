// Stand-in for the maker's hec.hecmath.HecMathException: a failed time-series math operation.
package hec.hecmath;

public class HecMathException extends Exception {
    public HecMathException(String message) {
        super(message);
    }
}
