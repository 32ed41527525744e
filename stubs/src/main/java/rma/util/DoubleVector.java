// SKELETON
package rma.util;

public class DoubleVector {
}
