// SKELETON
package rma.lang;

public class NestingException extends Exception {
    public NestingException(String message) {
        super(message);
    }
}
