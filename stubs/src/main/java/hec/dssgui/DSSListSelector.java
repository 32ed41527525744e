// Stand-in for the maker's UI library: DSS list selector.
package hec.dssgui;

public class DSSListSelector extends rma.swing.RmaJFrame {
}
