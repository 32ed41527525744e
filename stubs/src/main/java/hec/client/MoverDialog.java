// Stand-in for the maker's UI library: mover dialog.
package hec.client;

public class MoverDialog extends hec.gui.MoverDialog {
}
