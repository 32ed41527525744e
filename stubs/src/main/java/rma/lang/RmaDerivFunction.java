// SKELETON
package rma.lang;

public interface RmaDerivFunction {
}
