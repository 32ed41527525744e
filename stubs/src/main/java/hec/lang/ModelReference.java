// SKELETON
package hec.lang;

public class ModelReference {
}
