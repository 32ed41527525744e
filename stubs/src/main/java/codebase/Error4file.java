// Stand-in for the maker's dBase file library (CodeBase): a dBase file can't be opened or created.
package codebase;

public class Error4file extends java.io.IOException {
    public Error4file(String message) {
        super(message);
    }
}
