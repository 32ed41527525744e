// SKELETON
package hec.io;

public class SimpleFileOpenerImpl {
}
