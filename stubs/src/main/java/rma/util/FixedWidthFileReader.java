// SKELETON
package rma.util;

public class FixedWidthFileReader {
}
