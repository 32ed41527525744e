// SKELETON
package hec.io;

public class ProcessOutput {
}
