// SKELETON
package rma.util;

public class IntVector {
}
