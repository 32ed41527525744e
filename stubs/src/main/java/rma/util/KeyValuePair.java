// SKELETON
package rma.util;

public class KeyValuePair {
}
