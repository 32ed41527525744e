// SKELETON
package rma.util;

public class RMAFilenameFilterSet {
}
