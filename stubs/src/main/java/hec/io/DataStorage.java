// SKELETON
package hec.io;

public interface DataStorage {
}
