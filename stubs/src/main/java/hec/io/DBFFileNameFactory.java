// SKELETON
package hec.io;

public interface DBFFileNameFactory {
}
