// Stands in for the maker's metadata units exception: units that cannot be converted into each other.
package mil.army.usace.hec.metadata;

public class UnitsConversionException extends hec.data.UnitsConversionException {
    public UnitsConversionException(String message) {
        super(message);
    }

    public UnitsConversionException(String fromUnits, String toUnits) {
        super("Cannot convert " + fromUnits + " to " + toUnits);
    }
}
