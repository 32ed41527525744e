// Stand-in for the maker's UI library: table cell location.
package rma.swing.table;

public class CellLocation {
}
