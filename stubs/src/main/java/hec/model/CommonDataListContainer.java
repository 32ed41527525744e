// SKELETON
package hec.model;

public interface CommonDataListContainer {
}
