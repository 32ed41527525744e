// SKELETON
package rma.util;

public class RMAConst {
}
