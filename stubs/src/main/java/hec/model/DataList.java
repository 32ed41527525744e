// SKELETON
package hec.model;

public interface DataList {
}
