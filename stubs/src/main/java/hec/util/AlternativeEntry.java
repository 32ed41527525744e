// SKELETON
package hec.util;

public class AlternativeEntry {
}
