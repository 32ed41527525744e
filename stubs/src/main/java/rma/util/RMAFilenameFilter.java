// SKELETON
package rma.util;

public class RMAFilenameFilter {
}
