// Stands in for the maker's vertical datum exception: a datum that is unknown or cannot be converted.
package mil.army.usace.hec.metadata;

public class VerticalDatumException extends Exception {
    public VerticalDatumException(String message) {
        super(message);
    }
}
