// Stand-in for the maker's dBase file library (CodeBase): a call that is not allowed (such as a bad field).
package codebase;

public class Error4usage extends java.io.IOException {
    public Error4usage(String message) {
        super(message);
    }
}
