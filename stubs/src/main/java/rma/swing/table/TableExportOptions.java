// Stand-in for the maker's UI library: table export options.
package rma.swing.table;

public class TableExportOptions {
}
