// Stand-in for the maker's rma.util.logging.marking.RmiWorkspacePropLoggingMarker: names the logger of one kind of message.
package rma.util.logging.marking;

public final class RmiWorkspacePropLoggingMarker {
    private RmiWorkspacePropLoggingMarker() {
    }
}
