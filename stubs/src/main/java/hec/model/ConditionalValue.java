// SKELETON
package hec.model;

public class ConditionalValue {
}
