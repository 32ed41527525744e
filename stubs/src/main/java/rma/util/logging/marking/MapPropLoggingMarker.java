// Stand-in for the maker's rma.util.logging.marking.MapPropLoggingMarker: names the logger of one kind of message.
package rma.util.logging.marking;

public final class MapPropLoggingMarker {
    private MapPropLoggingMarker() {
    }
}
