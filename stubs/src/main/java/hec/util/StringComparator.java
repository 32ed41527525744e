// SKELETON
package hec.util;

public class StringComparator {
}
