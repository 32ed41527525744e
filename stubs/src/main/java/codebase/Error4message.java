// Stand-in for the maker's dBase file library (CodeBase): a failure reported with a message.
package codebase;

public class Error4message extends java.io.IOException {
    public Error4message(String message) {
        super(message);
    }
}
