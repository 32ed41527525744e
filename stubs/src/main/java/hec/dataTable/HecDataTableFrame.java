// Stand-in for the maker's UI library: data table window.
package hec.dataTable;

public class HecDataTableFrame extends rma.swing.RmaJFrame {
}
