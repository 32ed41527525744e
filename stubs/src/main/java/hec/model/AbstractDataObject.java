// SKELETON
package hec.model;

public class AbstractDataObject {
}
