// SKELETON
package hec.model;

public class ValuePair {
}
