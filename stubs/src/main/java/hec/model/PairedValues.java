// SKELETON
package hec.model;

public class PairedValues {
}
