// SKELETON
package hec.lang;

public class DSSPathString {
}
