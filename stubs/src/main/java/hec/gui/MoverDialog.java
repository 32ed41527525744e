// Stand-in for the maker's UI library: mover dialog.
package hec.gui;

public class MoverDialog extends rma.swing.RmaJDialog {
}
