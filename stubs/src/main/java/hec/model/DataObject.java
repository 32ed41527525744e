// SKELETON
package hec.model;

public interface DataObject {
}
