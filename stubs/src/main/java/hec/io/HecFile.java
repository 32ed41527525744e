// SKELETON
package hec.io;

public class HecFile {
}
