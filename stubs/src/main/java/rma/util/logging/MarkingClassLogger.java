// SKELETON
package rma.util.logging;

public class MarkingClassLogger {
}
