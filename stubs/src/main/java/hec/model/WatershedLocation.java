// SKELETON
package hec.model;

public class WatershedLocation {
}
