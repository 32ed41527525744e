// Stand-in for the maker's UI library: list model.
package rma.swing.list;

public class RmaListModel<E> extends javax.swing.DefaultComboBoxModel<E> {
}
