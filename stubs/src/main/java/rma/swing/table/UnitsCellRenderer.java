// Stand-in for the maker's UI library: cell renderer that shows units.
package rma.swing.table;

public interface UnitsCellRenderer {
}
