// SKELETON
package rma.lang;

public interface RootFunction {
}
