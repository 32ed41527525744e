// SKELETON
package hec.hecmath;

public class HecMathException extends Exception {
    public HecMathException(String message) {
        super(message);
    }
}
