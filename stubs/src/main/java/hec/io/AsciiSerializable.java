// SKELETON
package hec.io;

public interface AsciiSerializable {
}
