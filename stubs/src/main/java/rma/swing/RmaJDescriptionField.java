// Stand-in for the maker's UI library: description field.
package rma.swing;

public class RmaJDescriptionField extends RmaJTextField {
}
