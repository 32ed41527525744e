// SKELETON
package hec.model;

public interface ScalarOutputter {
}
