// SKELETON
package rma.util;

public class RMASort {
}
