// Stand-in for the maker's UI library: insets.
package rma.swing;

public class RmaInsets extends java.awt.Insets {
}
