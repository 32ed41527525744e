// SKELETON
package rma.util;

public class DoubleArray {
}
