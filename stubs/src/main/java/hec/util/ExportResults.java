// SKELETON
package hec.util;

public class ExportResults {
}
