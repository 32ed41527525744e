// SKELETON
package hec.lang;

public class ObjectReference {
}
