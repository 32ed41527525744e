// SKELETON
package rma.util;

public class PrintUtilities {
}
