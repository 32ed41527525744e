/*
 * Checked exception for cloudiness computation failures, carrying either a message or a wrapped
 * cause together with that cause's message.
 */
package hec.rss.wq.model;

public final class CloudinessComputeException extends Exception {

    public CloudinessComputeException(String message) {
        super(message);
    }

    public CloudinessComputeException(Exception cause) {
        super(cause.getMessage(), cause);
    }

}
