// SKELETON
package rma.lang;

public interface Modifiable {
}
