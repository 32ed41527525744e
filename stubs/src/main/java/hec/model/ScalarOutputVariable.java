// SKELETON
package hec.model;

public interface ScalarOutputVariable {
}
