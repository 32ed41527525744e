// SKELETON
package rma.util;

public class LongVector {
}
