// SKELETON
package hec.model;

public interface TSManager {
}
