// SKELETON
package hec.model;

public class AltItem {
}
