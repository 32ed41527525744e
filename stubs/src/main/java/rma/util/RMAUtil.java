// SKELETON
package rma.util;

public class RMAUtil {
}
