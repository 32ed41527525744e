// Stand-in for the maker's UI library: listener of a button row.
package rma.swing;

public interface ButtonCmdPanelListener {
}
