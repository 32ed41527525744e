// SKELETON
package hec.lang;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
