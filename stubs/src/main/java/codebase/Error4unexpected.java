// Stand-in for the maker's dBase file library (CodeBase): an unexpected failure, with an error code.
package codebase;

public class Error4unexpected extends java.io.IOException {
    private final int _code;

    public Error4unexpected(String message, int code) {
        super(message);
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
