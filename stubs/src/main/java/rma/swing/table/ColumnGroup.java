// Stand-in for the maker's UI library: group of table columns under one header.
package rma.swing.table;

public class ColumnGroup {
}
