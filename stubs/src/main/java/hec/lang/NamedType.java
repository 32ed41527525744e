// SKELETON
package hec.lang;

public class NamedType {
}
