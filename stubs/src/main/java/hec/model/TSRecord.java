// SKELETON
package hec.model;

public interface TSRecord {
}
