// SKELETON
package hec.model;

public class PairedValuesTableModel {
}
