package hec.rss.model.dependencies;

import org.python.core.PyException;

public class DependencyException extends Exception {


    /**
     * Arbitrarily create a dependency exception from the passed in PyException.
     */
    public DependencyException(PyException cause) {
        // The Python exception is kept as the cause, so its details stay reachable through
        // getCause.
        super(cause);
    }
}
