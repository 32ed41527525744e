// Stand-in for the maker's UI library: print manager for several tables.
package rma.swing.table;

public class MultiTablePrintManager {
}
