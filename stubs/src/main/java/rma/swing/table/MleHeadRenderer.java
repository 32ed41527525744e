// Stand-in for the maker's UI library: multi-line header renderer.
package rma.swing.table;

public class MleHeadRenderer extends UnitsHeaderRenderer {
}
