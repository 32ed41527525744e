// Stand-in for the maker's UI library: data table window.
package hec.dssgui;

public class TableFrame extends rma.swing.RmaJFrame {
}
