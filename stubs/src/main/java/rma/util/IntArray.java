// SKELETON
package rma.util;

public class IntArray {
}
