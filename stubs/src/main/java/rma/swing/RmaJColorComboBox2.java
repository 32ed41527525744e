// Stand-in for the maker's UI library: color combo box.
package rma.swing;

public class RmaJColorComboBox2 extends RmaJColorComboBox {
}
