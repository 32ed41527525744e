// SKELETON
package hec.model;

public class IntToDoubleArrayContainer {
}
