// SKELETON
package hec.io;

public class AsciiSerializerFormatter {
}
