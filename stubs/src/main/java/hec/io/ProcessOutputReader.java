// SKELETON
package hec.io;

public class ProcessOutputReader {
}
