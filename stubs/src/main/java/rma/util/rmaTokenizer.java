// SKELETON
package rma.util;

public class rmaTokenizer {
}
