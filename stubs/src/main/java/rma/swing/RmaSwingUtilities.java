// Stand-in for the maker's UI library: Swing utilities.
package rma.swing;

public class RmaSwingUtilities {
}
