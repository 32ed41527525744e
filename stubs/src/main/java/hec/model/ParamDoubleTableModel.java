// SKELETON
package hec.model;

public class ParamDoubleTableModel {
}
