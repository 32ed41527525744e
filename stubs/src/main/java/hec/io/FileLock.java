// SKELETON
package hec.io;

public class FileLock {
}
