// Stand-in for the maker's UI library: table model.
package rma.swing.table;

public interface RmaTableModelInterface {
}
