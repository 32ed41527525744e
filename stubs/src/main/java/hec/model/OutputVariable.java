// SKELETON
package hec.model;

public class OutputVariable {
}
