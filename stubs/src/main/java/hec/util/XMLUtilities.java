// SKELETON
package hec.util;

public class XMLUtilities {
}
