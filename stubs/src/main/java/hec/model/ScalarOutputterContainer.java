// SKELETON
package hec.model;

public interface ScalarOutputterContainer {
}
