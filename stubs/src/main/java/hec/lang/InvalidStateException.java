// Stand-in for the maker's hec.lang.InvalidStateException: an object whose data is not valid.
package hec.lang;

public class InvalidStateException extends Exception {
    private final transient Object _source;

    public InvalidStateException(Object source, String message) {
        super(message);
        _source = source;
    }

    public Object getSource() {
        return _source;
    }
}
