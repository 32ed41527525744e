// Stand-in for the maker's UI library: integer set field.
package rma.swing;

public class RmaJIntegerSetField extends RmaJTextField {
}
