// SKELETON
package hec.lang;

public class DataObjectReference {
}
