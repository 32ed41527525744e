// Stand-in for the maker's UI library: color utilities.
package rma.swing;

public class RmaColor {
}
