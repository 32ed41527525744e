// Stand-in for the maker's UI library: rename dialog.
package hec.client;

public class RenameDlg extends hec.gui.RenameDlg {
}
