// SKELETON
package hec.io;

public class ProcessOutputLine {
}
