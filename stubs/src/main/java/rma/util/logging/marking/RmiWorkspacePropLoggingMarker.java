// SKELETON
package rma.util.logging.marking;

public class RmiWorkspacePropLoggingMarker {
}
