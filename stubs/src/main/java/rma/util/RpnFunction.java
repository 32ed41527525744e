// SKELETON
package rma.util;

public class RpnFunction {
}
