// SKELETON
package rma.util;

public class RmaDrawConst {
}
