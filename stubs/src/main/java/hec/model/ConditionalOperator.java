// SKELETON
package hec.model;

public class ConditionalOperator {
}
