// Stand-in for the maker's UI library: grid bag constraints.
package rma.swing;

public class RmaGridBagConstraints extends java.awt.GridBagConstraints {
}
