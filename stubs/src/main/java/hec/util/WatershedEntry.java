// SKELETON
package hec.util;

public class WatershedEntry {
}
