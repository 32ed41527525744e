// SKELETON
package hec.model;

public class ClassNameMapper {
}
