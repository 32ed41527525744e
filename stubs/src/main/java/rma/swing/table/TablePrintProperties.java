// Stand-in for the maker's UI library: table print properties.
package rma.swing.table;

public class TablePrintProperties {
}
