// SKELETON
package hec.model;

public interface LocalTSRecord {
}
