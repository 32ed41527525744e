// SKELETON
package hec.model;

public class ModelConstants {
}
