// Stand-in for the maker's UI library: list.
package rma.swing;

public class RmaJList<E> extends javax.swing.JList<E> {
}
