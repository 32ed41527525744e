// SKELETON
package hec.model;

public class PairedValuesExt {
}
