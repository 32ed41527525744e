// Stand-in for the maker's rma.lang.NestingException: an exception that wraps the one that caused it.
package rma.lang;

public class NestingException extends Exception {
    public NestingException(Throwable cause) {
        super(cause);
    }
}
