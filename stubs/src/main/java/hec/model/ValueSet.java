// SKELETON
package hec.model;

public class ValueSet {
}
