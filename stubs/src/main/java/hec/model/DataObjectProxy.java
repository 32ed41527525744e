// SKELETON
package hec.model;

public class DataObjectProxy {
}
