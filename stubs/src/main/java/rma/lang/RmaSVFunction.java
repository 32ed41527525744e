// SKELETON
package rma.lang;

public interface RmaSVFunction {
}
