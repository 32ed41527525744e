// Stand-in for the maker's hec.data.UnitsConversionException: units that cannot be converted into each other.
package hec.data;

public class UnitsConversionException extends DataSetException {
    public UnitsConversionException(String message) {
        super(message);
    }
}
