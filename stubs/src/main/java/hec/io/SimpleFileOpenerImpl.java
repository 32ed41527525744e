// Stand-in for the maker's hec.io.SimpleFileOpenerImpl: the file opener for files on the local disk.
package hec.io;

/** Files are opened straight from their paths on the local disk; the map stand-in reads them itself. */
public class SimpleFileOpenerImpl {
}
