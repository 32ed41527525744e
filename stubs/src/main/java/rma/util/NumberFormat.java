// SKELETON
package rma.util;

public class NumberFormat {
}
