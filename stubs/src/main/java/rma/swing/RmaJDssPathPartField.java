// Stand-in for the maker's UI library: DSS pathname part field.
package rma.swing;

public class RmaJDssPathPartField extends RmaJTextField {
}
