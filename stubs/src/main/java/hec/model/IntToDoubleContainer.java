// SKELETON
package hec.model;

public class IntToDoubleContainer {
}
