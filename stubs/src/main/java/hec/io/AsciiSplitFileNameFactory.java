// SKELETON
package hec.io;

public interface AsciiSplitFileNameFactory {
}
