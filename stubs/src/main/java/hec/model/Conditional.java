// SKELETON
package hec.model;

public class Conditional {
}
