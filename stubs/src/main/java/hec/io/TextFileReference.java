// SKELETON
package hec.io;

public class TextFileReference {
}
