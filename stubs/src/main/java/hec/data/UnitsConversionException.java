// SKELETON
package hec.data;

public class UnitsConversionException extends Exception {
    public UnitsConversionException(String message) {
        super(message);
    }
}
