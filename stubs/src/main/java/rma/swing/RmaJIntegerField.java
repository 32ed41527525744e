// Stand-in for the maker's UI library: integer field.
package rma.swing;

public class RmaJIntegerField extends RmaJTextField {
}
