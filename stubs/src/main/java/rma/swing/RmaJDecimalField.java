// Stand-in for the maker's UI library: number field.
package rma.swing;

public class RmaJDecimalField extends RmaJTextField {
}
