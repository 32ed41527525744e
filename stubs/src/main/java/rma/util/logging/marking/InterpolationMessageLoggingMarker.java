// Stand-in for the maker's rma.util.logging.marking.InterpolationMessageLoggingMarker: names the logger of one kind of message.
package rma.util.logging.marking;

public final class InterpolationMessageLoggingMarker {
    private InterpolationMessageLoggingMarker() {
    }
}
